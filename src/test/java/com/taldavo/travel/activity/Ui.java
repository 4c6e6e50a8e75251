/*
 * Test helpers for the account screens, on top of the shared Trips helpers: one waits on the test
 * server until a screen is finishing, and one reads the SMS code a screen keeps in its private
 * field code.
 */
package com.taldavo.travel.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldavo.travel.TestServer;
import com.taldavo.travel.Trips;

import org.robolectric.util.ReflectionHelpers;

/** Drives the account screens in tests: what Trips does, plus the SMS code and a screen closing. */
class Ui extends Trips {

	static void waitFinished(Activity a) {
		assertTrue(a + " still open", TestServer.idleUntil(a::isFinishing));
	}

	/** The SMS code a screen got from PPApi.getCode (what the user reads off the message once it is sent). */
	static String code(Activity a) {
		toast("验证码发送成功");
		return ReflectionHelpers.getField(a, "code");
	}
}
