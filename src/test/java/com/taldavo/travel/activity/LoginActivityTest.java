/*
 * Drives the login screen against the in-process server. The register link opens
 * RegisterMainActivity, the empty fields and a wrong password each give their toast, and a correct
 * login opens MainActivity, finishes the login screen and fills UserManager. The static block
 * starts the server when the class loads, before any test runs.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.activity.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen (the launch is WelcomeActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	static {
		TestServer.start();
	}

	@Test
	public void logInWithWrongThenRightPassword() throws Exception {
		// A tourist account (tags "1"), which is why type 1 is expected after login.
		String phone = user("1");
		LoginActivity login = open(LoginActivity.class, null);
		tap(login, R.id.tv_right);
		started(login, RegisterMainActivity.class);

		tap(login, R.id.btn_login);
		toast("请输入手机号");
		type(login, R.id.et_account, phone);
		tap(login, R.id.btn_login);
		toast("请输入密码");
		type(login, R.id.et_password, "654321");
		tap(login, R.id.btn_login);
		toast("手机号或密码错误");
		// A failed login starts nothing and leaves the screen open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		type(login, R.id.et_password, "123456");
		tap(login, R.id.btn_login);
		started(login, MainActivity.class);
		waitFinished(login);
		UserManager user = UserManager.getInstance();
		assertEquals(phone, user.getAccount());
		assertEquals("123456", user.getPassword());
		assertEquals(1, user.getType());
		// The stored uid must equal the id that the server gives for the same login.
		assertEquals(call("login", "phone", phone, "password", "123456").getInt("id"), user.getUid());
		// the profile (USER_INFO) is loaded before the main screen opens
		assertEquals(phone, user.getPhone());
	}
}
