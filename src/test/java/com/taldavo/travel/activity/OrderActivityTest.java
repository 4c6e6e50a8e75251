/*
 * Tests the order list and detail screens end to end. Fixtures come from the Trips helpers; then
 * the logged-in user filters the list, opens details, pays from the balance or cancels. buttons
 * renders the detail's title and its three buttons as one string, such as "待付款:取消订单/立即付款/-", so a
 * single assertion covers the state and every visibility. States and balances are read back from
 * the server after each action.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.Trips.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order list with its state filter, the order's buttons by state, paying from the balance, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/** The list after picking filter entry position from the title's drop-down. */
	private ListAdapter filter(OrderActivity a, int position, String title) {
		ListView lv = a.findViewById(R.id.lv_order);
		// Waits for the first list before opening the drop-down, then waits below for an adapter
		// other than this one, so the filtered reply is what gets returned.
		ListAdapter shown = reloaded(lv, null);
		tap(a, R.id.tv_title);
		// The drop-down is found as the application's latest popup window, and its lv_order_filter
		// list gets the tap.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.lv_order_filter)).performItemClick(null, position, 0);
		assertEquals(title, text(a, R.id.tv_title));
		return reloaded(lv, shown);
	}

	/** The details of order no, opened from the list, once loaded. */
	private OrderDetailActivity details(String no) {
		// A new list screen is opened each time, so it lists the orders of whoever is logged in
		// now.
		OrderActivity a = open(OrderActivity.class, new Intent());
		ListView lv = a.findViewById(R.id.lv_order);
		lv.performItemClick(null, row(reloaded(lv, null), no), 0);
		OrderDetailActivity d = open(OrderDetailActivity.class, started(a, OrderDetailActivity.class));
		// tv_right gets its text once the details have loaded, so an empty title means the detail
		// reply has not been bound yet.
		assertTrue(TestServer.idleUntil(() -> text(d, R.id.tv_right).length() > 0));
		return d;
	}

	/** The detail's buttons as shown: "btn_function/tv_function/trip", hidden ones as "-". */
	private static String buttons(Activity d) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.btn_function, R.id.tv_function, R.id.btn_trip_success }) {
			View v = d.findViewById(id);
			// A view finds itself by its own id, so text(v, id) reads the button's own label.
			s.append(s.length() > 0 ? "/" : "").append(v.getVisibility() == View.VISIBLE ? text(v, id) : "-");
		}
		return text(d, R.id.tv_right) + ":" + s;
	}

	@Test
	public void filterAndButtonsFollowTheState() throws Exception {
		String tourist = user("1"), guide = user("2");
		String open = order(tourist, "1", "2030-05-01 09:00"), taken = order(tourist, "1", "2030-05-02 09:00");
		take(taken, guide);
		login(tourist);
		OrderActivity a = open(OrderActivity.class, new Intent());
		// Entry 2 is 待付款. Only the taken order is listed, since the other one has not been taken.
		ListAdapter unpaid = filter(a, 2, "待付款");
		assertEquals(1, unpaid.getCount());
		assertEquals(0, row(unpaid, taken));
		assertEquals("待接单:取消出行/-/-", buttons(details(open)));
		assertEquals("待付款:取消订单/立即付款/-", buttons(details(taken)));

		login(guide);
		// For the guide, entry 1 is 已接单. The guide sees the same order with no buttons.
		ListAdapter takenByGuide = filter(open(OrderActivity.class, new Intent()), 1, "已接单");
		assertEquals(1, takenByGuide.getCount());
		assertEquals(0, row(takenByGuide, taken));
		assertEquals("已接单:-/-/-", buttons(details(taken)));
	}

	@Test
	public void paysFromTheBalance() throws Exception {
		String tourist = user("1"), guide = user("2");
		String no = order(tourist, "1", "2030-05-01 09:00");
		take(no, guide);
		login(tourist);
		OrderDetailActivity d = details(no);
		tap(d, R.id.tv_function);
		PayNowActivity p = open(PayNowActivity.class, started(d, PayNowActivity.class));
		// The payee is 王导, the name filed for every guide user.
		assertEquals("订单号：" + no + "|收款人：王导", text(p, R.id.tv_order_no) + "|" + text(p, R.id.tv_name));
		// radio3 chooses the balance. A new tourist has none, so the payment is refused and the
		// state stays "1".
		tap(p, R.id.radio3);
		assertTrue(tapText(p, "确认支付"));
		toast("余额不足");
		assertEquals("1", state(no));

		// After recharging 250 and paying the 200 price, the order reaches state 2, the tourist is
		// left with 250 − 200 = 50.00 and the guide has 200.00.
		TestServer.post("toRecharge", "uid", id(tourist) + "", "type", "1", "money", "250");
		assertTrue(tapText(p, "确认支付"));
		alert("确认");
		// A successful payment reopens the details with the order number in "orderNo".
		assertEquals(no, started(p, OrderDetailActivity.class).getStringExtra("orderNo"));
		assertEquals("2|50.00|200.00", state(no) + "|" + amount(tourist) + "|" + amount(guide));
	}

	@Test
	public void cancelsAndRefundsWhatWasPaid() throws Exception {
		String tourist = user("1"), guide = user("2");
		String open = order(tourist, "1", "2030-05-01 09:00"), paid = order(tourist, "1", "2030-05-02 09:00");
		take(paid, guide);
		TestServer.post("toRecharge", "uid", id(tourist) + "", "type", "1", "money", "200");
		// Recharging 200 and paying 200 leaves the tourist at 0.00, with the order paid and shown
		// as 待行程.
		TestServer.post("balance_pay", "uid", id(tourist) + "", "order_id", paid, "money", "200");
		login(tourist);
		OrderDetailActivity d = details(open);
		tap(d, R.id.btn_function);
		alert("确认取消");
		toast("取消成功");
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// Cancelling an unpaid order sets state 7 and moves no money: the balance stays at 0.00.
		assertEquals("7|0.00", state(open) + "|" + amount(tourist));

		d = details(paid);
		assertEquals("待行程:取消订单/-/行程结束", buttons(d));
		tap(d, R.id.btn_function);
		alert("确认取消");
		toast("取消成功");
		// Cancelling the paid order refunds 200 to the tourist and takes the guide's 200 back to
		// 0.00.
		assertEquals("7|200.00|0.00", state(paid) + "|" + amount(tourist) + "|" + amount(guide));

		d = details(paid);
		// A cancelled, paid order offers only 查看退款, which opens the refund status screen.
		assertEquals("已取消:-/查看退款/-", buttons(d));
		tap(d, R.id.tv_function);
		Intent see = started(d, SeeStateActivity.class);
		assertEquals("查看退款", text(open(SeeStateActivity.class, see), R.id.tv_title));
	}
}
