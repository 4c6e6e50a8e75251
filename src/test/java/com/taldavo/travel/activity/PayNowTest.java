/*
 * Drives PayNowActivity through an Alipay payment against the local test server. Each test makes a
 * fresh tourist and an order taken by a fresh guide, and rebuilds that order from the server's
 * description. It then picks Alipay and confirms. The PayTask flag decides which answer the
 * payment call gets, and the @After step clears it so a paid answer never leaks into the next
 * test. Each outcome is checked on screen, as a toast or a dialog, and on the server, through the
 * order state and the guide's balance.
 */
package com.taldavo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.HttpUrl;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Paying a taken order by Alipay (the stand-in answers unpaid unless a test sets it paid). */
@RunWith(RobolectricTestRunner.class)
public class PayNowTest {

	@BeforeClass
	public static void server() {
		// Started once for the class, because every test creates users and orders on it and reads
		// state back from it.
		TestServer.start();
	}

	@After
	public void unpaid() {
		PayTask.answerPaid = false;
	}

	private PayNowActivity payByAlipay() throws Exception {
		String tourist = Ui.user("1");
		Ui.login(tourist);
		String no = Ui.order(tourist, "1", "2030-05-01 09:00");
		Ui.take(no, Ui.user("2"));
		// as OrderDetailActivity hands it over
		String seen = new JSONArray(TestServer.post("order_desc", "order_id", no, "tags", "1")).get(0).toString();
		// Deserialising the server's row gives the same Serializable Order the activity reads from
		// its "data" extra.
		Order order = new Gson().fromJson(seen, Order.class);
		PayNowActivity a = Ui.open(PayNowActivity.class, new Intent().putExtra("data", order));
		// Only the Alipay radio is exercised here, because the WeChat option is expected to be
		// hidden in this environment.
		assertEquals("WeChat is not installed", View.GONE, a.findViewById(R.id.radio2).getVisibility());
		a.findViewById(R.id.radio1).performClick();
		// surePay is called directly with a null View, so the handler runs without a clicked view.
		// The payment result arrives asynchronously and is awaited by the callers.
		a.surePay(null);
		return a;
	}

	@Test
	public void alipayUnpaidFailsAndOrderStaysUnpaid() throws Exception {
		PayNowActivity a = payByAlipay();
		Ui.toast("支付失败");
		Order order = (Order) a.getIntent().getSerializableExtra("data");
		// State "1" is the taken-but-unpaid state from before payment, and a failed payment must
		// leave it unchanged.
		assertEquals("1", Ui.state(order.orderNo));
	}

	@Test
	public void alipayPaidRechargesOrderAndOpensItsDetail() throws Exception {
		PayTask.answerPaid = true;
		PayNowActivity a = payByAlipay();
		Order order = (Order) a.getIntent().getSerializableExtra("data");
		// The success dialog appears only after the recharge call returns, so the test waits until
		// the dialog exists and its message view is inflated.
		assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString().startsWith("支付成功"));
		// After a paid answer the order moves to state "2", and the guide's balance reads 200.00.
		assertEquals("2", Ui.state(order.orderNo));
		assertEquals("200.00", Ui.call("user_info", "id", order.guideId, "tags", "2").getString("amount"));

		((LinearLayout) dialog.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
		// The dialog's first button opens the order's detail, passing the order number, and
		// finishes the payment screen.
		assertEquals(order.orderNo, Ui.started(a, OrderDetailActivity.class).getStringExtra("orderNo"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void alipayPaidButNotRecordedSaysSo() throws Exception {
		PayTask.answerPaid = true;
		String url = HttpUrl.TO_RECHARGE;
		// Loopback port 1 refuses connections, so the recharge after a paid answer fails and the
		// screen must report a network error. The finally block restores the shared static URL for
		// the other tests.
		HttpUrl.TO_RECHARGE = "http://127.0.0.1:1/x";
		try {
			payByAlipay();
			Ui.toast("网络连接失败");
		} finally {
			HttpUrl.TO_RECHARGE = url;
		}
	}
}
