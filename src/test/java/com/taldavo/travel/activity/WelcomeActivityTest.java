/*
 * Checks where WelcomeActivity sends the app at launch, based on the account and password stored
 * in shared preferences. Each test prepares an account on the server, stores the credentials,
 * builds the activity, waits until it finishes and reads the activity it started. A tourist (tags
 * 1) reaches MainActivity with UserManager filled in, a guide (tags 2) with no guide form reaches
 * GuideRegisterActivity, and an unknown account reaches LoginActivity.
 */
package com.taldavo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldavo.travel.TestServer;
import com.taldavo.travel.utils.SharedPreferencesUtil;
import com.taldavo.travel.utils.UserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch logs in with the stored account. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/**
	 * Runs the launch until WelcomeActivity is finishing, then returns the intent it started; if
	 * it started none this is null, and the caller's getComponent() throws.
	 */
	private Intent launch() {
		final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(TestServer.idleUntil(() -> activity.isFinishing()));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void registeredTouristOpensMainWithProfileLoaded() {
		String phone = TestServer.newPhone();
		// The account is made on the server in two calls, register and then add, both with code
		// 1234.
		TestServer.post("register", "phone", phone, "code", "1234");
		TestServer.post("add", "phone", phone, "password", "pw1234", "tags", "1", "code", "1234");
		SharedPreferencesUtil.putString("user_account", phone);
		SharedPreferencesUtil.putString("user_password", "pw1234");

		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		// The login at launch also loads the profile into UserManager: type 1 and the same phone.
		assertEquals(1, UserManager.getInstance().getType());
		assertEquals(phone, UserManager.getInstance().getPhone());
	}

	@Test
	public void unknownOrWrongAccountOpensLogin() {
		// A freshly made phone number has no account on the server, so the stored login fails.
		SharedPreferencesUtil.putString("user_account", TestServer.newPhone());
		SharedPreferencesUtil.putString("user_password", "nope");

		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void guideWithoutGuideFormOpensGuideRegister() {
		String phone = TestServer.newPhone();
		TestServer.post("register", "phone", phone, "code", "1234");
		TestServer.post("add", "phone", phone, "password", "pw1234", "tags", "2", "code", "1234");
		SharedPreferencesUtil.putString("user_account", phone);
		SharedPreferencesUtil.putString("user_password", "pw1234");

		assertEquals(com.taldavo.travel.activity.guide.GuideRegisterActivity.class.getName(),
				launch().getComponent().getClassName());
	}
}
