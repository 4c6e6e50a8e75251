/*
 * Drives activities under Robolectric and checks what they start, toast or show. It also builds
 * server-side fixtures (users, orders, a guide taking an order) through TestServer.post, so
 * TestServer.start must already have run. Every waiting helper polls through TestServer.idleUntil,
 * and each gives up with an assertion failure after about 10 s. Every user is created with the
 * password 123456, which is why login and id need only the phone.
 */
package com.taldavo.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.model.Order;
import com.taldavo.travel.model.Release;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: screens driven as a user would, and fixtures made through the server's calls. */
public class Trips {

	/**
	 * setup() takes the activity through create, start and resume until it is visible. A null
	 * intent is allowed.
	 */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Taps the view showing this text (buttons whose handler is given by android:onClick). */
	public static boolean tapText(View v, String text) {
		// Buttons are TextViews, so they match too. Only the visibility of the view itself is
		// checked; the children of a hidden group are still searched. The search goes depth first
		// and the first match wins. The return value is what performClick reports, which is true
		// when a click listener was called.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		// The instanceof test in the loop condition ends the loop at once for a plain view, so the
		// cast to ViewGroup only runs on groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tapText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * setText fires the field's text watchers, so screens that filter as the user types react as
	 * they would to typing.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static boolean tapText(Activity a, String text) {
		return tapText(a.getWindow().getDecorView(), text);
	}

	/**
	 * Waits for any started activity, then takes it off the queue with getNextStartedActivity. The
	 * next call therefore sees the activity started after it.
	 */
	public static Intent started(Activity a, Class<?> cls) {
		assertTrue("nothing started", TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The latest toast is reset after it matches, so a later call for the same text cannot match
	 * the old toast.
	 */
	public static void toast(String text) {
		assertTrue("toast " + text + ", got " + ShadowToast.getTextOfLatestToast(),
				TestServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
	}

	/** Waits for an alert with this button and taps it. */
	public static void alert(String button) {
		assertTrue("no alert with " + button, TestServer.idleUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.buttonLayout) != null && tapText(d.getWindow().getDecorView(), button)) {
					return true;
				}
			}
			return false;
		}));
	}

	/** Waits until the list shows an adapter other than old (a reply has been bound). */
	public static ListAdapter reloaded(ListView lv, ListAdapter old) {
		// With old null, any adapter counts. Passing the previous adapter waits for a new one,
		// which relies on the screen setting a fresh adapter for each reply.
		assertTrue("list not loaded", TestServer.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter() != old));
		return lv.getAdapter();
	}

	/** The row of order no in the list's adapter, -1 when absent. */
	public static int row(ListAdapter adapter, String no) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (no.equals(item instanceof Order ? ((Order) item).orderNo : ((Release) item).order_id)) {
				return i;
			}
		}
		return -1;
	}

	public static View rowView(ListView lv, String no) {
		// Waits for the list's first adapter before searching, then fails the test if the order is
		// not in it.
		int i = row(reloaded(lv, null), no);
		assertTrue(no + " not listed", i >= 0);
		return rowView(lv, i);
	}

	/**
	 * Builds a fresh row view with no view to reuse, from the adapter's data rather than from what
	 * is on screen.
	 */
	public static View rowView(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	public static JSONObject call(String call, String... keyValues) throws Exception {
		return new JSONObject(TestServer.post(call, keyValues));
	}

	/**
	 * Registers with code 1234, then adds the account with the password 123456 and the given tags.
	 * Tags "2" also files a profile named 王导, which later shows as the payee of that user's
	 * orders. Returns the new phone.
	 */
	public static String user(String tags) {
		String phone = TestServer.newPhone();
		TestServer.post("register", "phone", phone, "code", "1234");
		TestServer.post("add", "phone", phone, "password", "123456", "tags", tags, "code", "1234");
		if (tags.equals("2")) {
			TestServer.post("cont_info", "phone", phone, "name", "王导", "conduct_id", "D-" + phone, "guide_no", "G-1",
					"guide_level", "中级", "imgcont", "AAAA", "imgcert_ori", "AAAA", "id_ori", "AAAA", "id_tran", "AAAA");
		}
		return phone;
	}

	/**
	 * Unlike id, this stores the user in the preferences as a real login would.
	 */
	public static int login(String phone) throws Exception {
		return TestServer.loginAs(phone, "123456");
	}

	/**
	 * Only reads the id from a login reply and leaves the stored login untouched.
	 */
	public static int id(String phone) throws Exception {
		return call("login", "phone", phone, "password", "123456").getInt("id");
	}

	/** A tourist's open order starting at start; type 1 now, 2 appointment (in 杭州市, 浙江省). */
	public static String order(String tourist, String type, String start) throws Exception {
		return call("order_add", "id", id(tourist) + "", "start_city", "西湖", "end_city", "灵隐寺", "start_time", start,
				"end_time", "2030-05-01 18:00", "cont_time", "", "cont_price", "200", "type", type, "along_no", "2",
				"is_car", "0", "title", "", "filter_city", "杭州市", "filter_province", "浙江省").getString("order_id");
	}

	/**
	 * Posts state 1 with the guide's id; the tests then see the order listed as 待付款.
	 */
	public static void take(String no, String guide) throws Exception {
		TestServer.post("order_save", "order_id", no, "state", "1", "id", id(guide) + "");
	}

	/**
	 * Reads the state from the order's detail reply, for example "1" after take.
	 */
	public static String state(String no) throws Exception {
		return call("order_deta", "order_id", no).getJSONObject("data").getString("state");
	}

	/**
	 * The balance as the server formats it, such as "50.00".
	 */
	public static String amount(String phone) throws Exception {
		return call("user_info", "id", id(phone) + "").getString("amount");
	}
}
