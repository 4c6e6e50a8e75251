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

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: paying a taken order by Alipay (the stand-in answers unpaid unless a test sets it paid). */
@RunWith(RobolectricTestRunner.class)
public class PayNowTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@After
	public void unpaid() {
		PayTask.answerPaid = false;
	}

	/** A guide who has sent the guide form; returns the guide's id. */
	static int guide(String phone) throws Exception {
		TestServer.post("add", "phone", phone, "password", "123456", "tags", "2");
		TestServer.post("cont_info", "phone", phone, "name", "李导", "conduct_id", "D-1", "guide_no", "G-1",
				"guide_level", "初级", "imgcont", "AAAA", "imgcert_ori", "AAAA", "id_ori", "AAAA", "id_tran", "AAAA");
		return Ui.server("login", "phone", phone, "password", "123456").getInt("id");
	}

	/** An open order of a new tourist; returns its number. */
	static String newOrder(int touristId) throws Exception {
		return Ui.server("order_add", "id", touristId + "", "start_city", "故宫博物院", "end_city", "天坛公园",
				"start_time", "2030-05-01 09:00", "end_time", "2030-05-01 12:00", "cont_time", "3", "cont_price", "200",
				"type", "1", "along_no", "2", "is_car", "0", "title", "看故宫").getString("order_id");
	}

	private PayNowActivity payByAlipay() throws Exception {
		String tourist = TestServer.newPhone();
		TestServer.post("add", "phone", tourist, "password", "123456", "tags", "1");
		String no = newOrder(TestServer.loginAs(tourist, "123456"));
		TestServer.post("order_save", "order_id", no, "state", "1", "id", guide(TestServer.newPhone()) + "");
		// as OrderDetailActivity hands it over
		String seen = new JSONArray(TestServer.post("order_desc", "order_id", no, "tags", "1")).get(0).toString();
		Order order = new Gson().fromJson(seen, Order.class);
		PayNowActivity a = Ui.open(PayNowActivity.class, new Intent().putExtra("data", order));
		assertEquals("WeChat is not installed", View.GONE, a.findViewById(R.id.radio2).getVisibility());
		a.findViewById(R.id.radio1).performClick();
		a.surePay(null);
		return a;
	}

	private static int state(String orderNo) throws Exception {
		return Ui.server("order_state", "order_id", orderNo).getJSONObject("info").getInt("state");
	}

	@Test
	public void alipayUnpaidFailsAndOrderStaysUnpaid() throws Exception {
		PayNowActivity a = payByAlipay();
		Ui.waitToast("支付失败");
		Order order = (Order) a.getIntent().getSerializableExtra("data");
		assertEquals(1, state(order.orderNo));
	}

	@Test
	public void alipayPaidRechargesOrderAndOpensItsDetail() throws Exception {
		PayTask.answerPaid = true;
		PayNowActivity a = payByAlipay();
		Order order = (Order) a.getIntent().getSerializableExtra("data");
		assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString().startsWith("支付成功"));
		assertEquals(2, state(order.orderNo));
		assertEquals("200.00", Ui.server("user_info", "id", order.guideId, "tags", "2").getString("amount"));

		((LinearLayout) dialog.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
		assertEquals(order.orderNo, Ui.started(a, OrderDetailActivity.class).getStringExtra("orderNo"));
		assertTrue(a.isFinishing());
	}
}
