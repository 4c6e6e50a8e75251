package com.taldavo.travel.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.taldavo.travel.TestServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drives the account screens in tests: typing, tapping, waiting for what a screen starts or shows. */
class Ui {

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The next screen the activity starts, waited for. */
	static Intent started(Activity a, Class<?> expected) {
		assertTrue("nothing started by " + a, TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return intent;
	}

	static void waitToast(String text) {
		boolean shown = TestServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue("toast " + text + ", got " + ShadowToast.getTextOfLatestToast(), shown);
		ShadowToast.reset();
	}

	static void waitFinished(Activity a) {
		assertTrue(a + " still open", TestServer.idleUntil(a::isFinishing));
	}

	/** The SMS code a screen got from PPApi.getCode (what the user reads off the message once it is sent). */
	static String code(Activity a) {
		waitToast("验证码发送成功");
		return ReflectionHelpers.getField(a, "code");
	}

	static JSONObject server(String call, String... keyValues) throws Exception {
		return new JSONObject(TestServer.post(call, keyValues));
	}
}
