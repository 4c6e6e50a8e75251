/*
 * Covers the profile screen reached from MyTravelActivity: editing name and sex, changing the
 * password, moving the account to a new phone through two code screens, and logging out. Each test
 * starts from profile(), which registers a fresh tourist, logs in, and builds PersonalInfoActivity
 * from the intent the Me screen actually started. profile() keeps phone and uid for server-side
 * checks. Every change is verified both in UserManager's in-memory user and through direct server
 * calls, so a screen that updates only one side fails.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.activity.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;

import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Me and the profile screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

	static {
		// A static initialiser starts the server before any test of the class runs.
		TestServer.start();
	}

	/**
	 * Set by profile() for the current test and used to query the server directly.
	 */
	private String phone;
	private int uid;

	/** A fresh tourist, logged in, on MyTravelActivity → PersonalInfoActivity. */
	private ActivityController<PersonalInfoActivity> profile() throws Exception {
		phone = user("1");
		uid = login(phone);
		MyTravelActivity me = open(MyTravelActivity.class, null);
		assertEquals(phone, text(me, R.id.tv_account));
		tap(me, R.id.layout_personal);
		// Building from the started intent keeps whatever extras the Me screen passes. setup()
		// runs the full create-start-resume cycle, and the controller is returned so a test can
		// pause and resume the screen.
		return Robolectric.buildActivity(PersonalInfoActivity.class, started(me, PersonalInfoActivity.class)).setup();
	}

	@Test
	public void changeNameAndSex() throws Exception {
		ActivityController<PersonalInfoActivity> controller = profile();
		PersonalInfoActivity info = controller.get();
		tap(info, R.id.layout_name);
		Intent intent = started(info, UpdatePersonalInfoActivity.class);
		assertEquals("name", intent.getStringExtra("param"));
		// The "param" extra tells the edit screen which field it edits, and the field is prefilled
		// from the logged-in user.
		UpdatePersonalInfoActivity edit = open(UpdatePersonalInfoActivity.class, intent);
		assertEquals(UserManager.getInstance().getUserName(), text(edit, R.id.et_info));
		type(edit, R.id.et_info, "小王");
		tap(edit, R.id.tv_right);
		waitFinished(edit);
		// Pausing and resuming makes the profile reread the user, which is how it shows the name
		// the edit screen saved.
		controller.pause().resume();
		assertEquals("小王", text(info, R.id.et_name));

		tap(info, R.id.layout_sex);
		// Item 1 is the second choice of the sex dialog. UserManager stores it as 2 and the label
		// shows 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The sex change is saved by an asynchronous request, so the test waits for UserManager
		// before reading the label.
		assertTrue(TestServer.idleUntil(() -> UserManager.getInstance().getSex() == 2));
		assertEquals("女", text(info, R.id.tv_sex));
		org.json.JSONObject user = call("user_info", "id", uid + "", "tags", "1");
		assertEquals("小王", user.getString("username"));
		assertEquals(2, user.getInt("sex"));
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		PersonalInfoActivity info = profile().get();
		tap(info, R.id.tv_fix_password);
		UpdatePasswordActivity pwd = open(UpdatePasswordActivity.class, started(info, UpdatePasswordActivity.class));
		// The old password here is wrong. The update button becomes enabled only once both new
		// entries agree.
		type(pwd, R.id.et_old_pwd, "000000");
		type(pwd, R.id.et_new_pwd, "abcd");
		type(pwd, R.id.et_new_pwd2, "abce");
		assertFalse(pwd.findViewById(R.id.btn_update).isEnabled());
		type(pwd, R.id.et_new_pwd2, "abcd");
		assertTrue(pwd.findViewById(R.id.btn_update).isEnabled());
		tap(pwd, R.id.btn_update);
		// Any toast means the server answered. The screen stays open, and the server still refuses
		// the new password.
		assertTrue(TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertFalse(pwd.isFinishing());
		assertEquals("error", call("login", "phone", phone, "password", "abcd").optString("return"));

		// 123456 is the password these fresh users log in with, so this second attempt succeeds
		// and closes the screen.
		type(pwd, R.id.et_old_pwd, "123456");
		tap(pwd, R.id.btn_update);
		waitFinished(pwd);
		assertEquals("abcd", UserManager.getInstance().getPassword());
		assertEquals(uid, call("login", "phone", phone, "password", "abcd").getInt("id"));
	}

	@Test
	public void changePhoneThroughBothCodeScreens() throws Exception {
		PersonalInfoActivity info = profile().get();
		tap(info, R.id.layout_tel);
		CheckOldPhoneActivity check = open(CheckOldPhoneActivity.class, started(info, CheckOldPhoneActivity.class));
		// Committing before any code has been requested is refused.
		tap(check, R.id.btn_commit);
		toast("验证码不正确");
		tap(check, R.id.tv_get_code);
		// code() reads the code sent to this screen. Entering it passes the first screen, which
		// opens the new-number screen and finishes itself.
		String oldCode = code(check);
		type(check, R.id.et_code, oldCode);
		tap(check, R.id.btn_commit);
		UpdateMoblieActivity mobile = open(UpdateMoblieActivity.class, started(check, UpdateMoblieActivity.class));
		waitFinished(check);

		// a registered number is refused
		String taken = user("1");
		type(mobile, R.id.et_phone, taken);
		tap(mobile, R.id.tv_get_code);
		toast("该手机号已被注册");
		// No code is kept for a refused number, so that screen has nothing to compare an entered
		// code with.
		assertNull(org.robolectric.util.ReflectionHelpers.getField(mobile, "code"));

		// a free one gets a code and becomes the account's phone; the server changes it only with both codes
		String fresh = TestServer.newPhone();
		// A direct edit that carries no codes is refused. The change below therefore has to go
		// through the code screens.
		assertEquals("验证码不正确", call("edit", "tag", "Tourist", "id", "" + uid, "phone", fresh).getString("title"));
		type(mobile, R.id.et_phone, fresh);
		tap(mobile, R.id.tv_get_code);
		type(mobile, R.id.et_code, code(mobile));
		assertTrue(mobile.findViewById(R.id.btn_commit).isEnabled());
		tap(mobile, R.id.btn_commit);
		waitFinished(mobile);
		assertEquals(fresh, UserManager.getInstance().getPhone());
		// The password is untouched, so the same account now logs in with the fresh number.
		assertEquals(uid, call("login", "phone", fresh, "password", "123456").getInt("id"));
	}

	@Test
	public void logOutReturnsToLogin() throws Exception {
		PersonalInfoActivity info = profile().get();
		tap(info, R.id.btn_login_out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((LinearLayout) dialog.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
		// The dialog's first button confirms the logout. The screen must then open login, finish
		// itself, and reset the user id to 0.
		started(info, LoginActivity.class);
		assertTrue(info.isFinishing());
		assertEquals(0, UserManager.getInstance().getUid());
	}
}
