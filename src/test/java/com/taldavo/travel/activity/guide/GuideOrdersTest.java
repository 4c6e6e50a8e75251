/*
 * Robolectric tests of guides taking tourists' orders on the shared TestServer. A tourist's order
 * is created, a guide logs in and opens NewOrdersActivity (type 1 orders) or AppointmentActivity
 * (type 2), takes the order and confirms the dialog. The tests then check that the list reloads
 * without the order and that the server records state 1. Choosing a city and the details screen
 * are handled by handing their activity results to the list screen under the same request intent.
 */
package com.taldavo.travel.activity.guide;

import static com.taldavo.travel.Trips.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.activity.ChoiceCityActivity;
import com.taldavo.travel.adapter.NewOrdersAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guides take orders asked for now (NewOrdersActivity) and by appointment (AppointmentActivity). */
@RunWith(RobolectricTestRunner.class)
public class GuideOrdersTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void grabsAnOrderOnceOnly() throws Exception {
		// Type 1 puts the order in the new-orders list that NewOrdersActivity shows.
		String no = order(user("1"), "1", "2030-05-01 09:00");
		String first = user("2"), second = user("2");
		login(first);
		NewOrdersActivity late = open(NewOrdersActivity.class, new Intent());
		// The first guide's row is built now, before the second guide takes the order, so its
		// later tap acts on a stale row.
		View lateRow = rowView(late.findViewById(R.id.list_new_orders), no);
		login(second);
		NewOrdersActivity a = open(NewOrdersActivity.class, new Intent());
		ListView lv = a.findViewById(R.id.list_new_orders);
		ListAdapter shown = lv.getAdapter();
		rowView(lv, no).findViewById(R.id.tv_get_order).performClick();
		alert("确认");
		// After confirming, the reloaded list no longer holds the order (row -1) and the server
		// has it at state 1.
		assertEquals(-1, row(reloaded(lv, shown), no));
		assertEquals("1", state(no));

		login(first);
		// The stale row's tap comes after the first guide logs in again; the server refuses it,
		// and cont_id still names the second guide.
		lateRow.findViewById(R.id.tv_get_order).performClick();
		toast("抢单失败");
		assertEquals(id(second), call("order_deta", "order_id", no).getJSONObject("data").getInt("cont_id"));
	}

	/** The list for a city or province the guide picks, reloaded with it. */
	private ListAdapter pickCity(AppointmentActivity a, String city) {
		ListView lv = a.findViewById(R.id.lv_appointment);
		ListAdapter shown = lv.getAdapter();
		tap(a, R.id.tv_right);
		Intent request = started(a, ChoiceCityActivity.class);
		// The city screen is asked with type 1 in its intent.
		assertEquals(1, request.getIntExtra("type", 0));
		// The result is delivered by hand under the same request intent so the screen's
		// onActivityResult matches it.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("city", city));
		assertEquals(city, text(a, R.id.tv_right));
		return reloaded(lv, shown);
	}

	@Test
	public void takesAnAppointmentFoundByCityOrProvince() throws Exception {
		String no = order(user("1"), "2", "2030-06-01 09:00");
		String guide = user("2");
		login(guide);
		// Set before the screen opens because its first load lists orders for the current city;
		// the tourist's order is in 杭州市.
		PPApplication.getInstance().currentCity = "杭州市";
		AppointmentActivity a = open(AppointmentActivity.class, new Intent());
		ListView lv = a.findViewById(R.id.lv_appointment);
		assertTrue(row(reloaded(lv, null), no) >= 0);
		// Picking 北京市 hides the order and picking 浙江省 finds it again, so the filter matches a city
		// or its province.
		assertEquals(-1, row(pickCity(a, "北京市"), no));
		int i = row(pickCity(a, "浙江省"), no);
		assertTrue(i >= 0);

		ListAdapter shown = lv.getAdapter();
		// A freshly built row view is passed to the click that opens the details screen.
		lv.performItemClick(shown.getView(i, null, lv), i, 0);
		Intent details = started(a, AppointmentDetailsActivity.class);
		AppointmentDetailsActivity d = open(AppointmentDetailsActivity.class, details);
		assertEquals("出发地：西湖", text(d, R.id.tv_begin_adr));
		tap(d, R.id.btn_sure);
		alert("确认");
		assertTrue(d.isFinishing());
		// The details screen's result goes back to the list, which then reloads without the taken
		// order.
		shadowOf(a).receiveResult(details, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(-1, row(reloaded(lv, shown), no));
		assertEquals("1", state(no));
	}

	@Test
	public void reloadsThePickedCityAfterTakingAnOrder() throws Exception {
		String tourist = user("1");
		String grabbed = order(tourist, "2", "2030-07-01 09:00"), accepted = order(tourist, "2", "2030-07-02 09:00");
		String left = order(tourist, "2", "2030-07-03 09:00");
		login(user("2"));
		PPApplication.getInstance().currentCity = "北京市";
		AppointmentActivity a = open(AppointmentActivity.class, new Intent());
		ListView lv = a.findViewById(R.id.lv_appointment);
		reloaded(lv, null);
		ListAdapter shown = pickCity(a, "杭州市");
		// The first order is taken from its row button, the second from its details screen.
		rowView(lv, grabbed).findViewById(R.id.tv_get_order).performClick();
		alert("确认");
		shown = reloaded(lv, shown);
		assertTrue(row(shown, accepted) >= 0);

		int i = row(shown, accepted);
		lv.performItemClick(shown.getView(i, null, lv), i, 0);
		Intent details = started(a, AppointmentDetailsActivity.class);
		AppointmentDetailsActivity d = open(AppointmentDetailsActivity.class, details);
		tap(d, R.id.btn_sure);
		alert("确认");
		shadowOf(a).receiveResult(details, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// left is untouched, so it must be in the reloaded list; a 北京市 reload would leave it out,
		// as the previous test shows.
		assertTrue(row(reloaded(lv, shown), left) >= 0);
		assertEquals("杭州市", text(a, R.id.tv_right));
	}

	@Test
	public void showsAnOrderAddedAfterTheListWasBuilt() throws Exception {
		String no = order(user("1"), "1", "2030-08-01 09:00");
		login(user("2"));
		ListView lv = open(NewOrdersActivity.class, new Intent()).findViewById(R.id.list_new_orders);
		NewOrdersAdapter adapter = (NewOrdersAdapter) reloaded(lv, null);
		adapter.add(adapter.getItem(row(adapter, no)));
		View added = adapter.getView(adapter.getCount() - 1, null, lv);
		assertEquals(View.VISIBLE, added.findViewById(R.id.layout_details).getVisibility());
	}
}
