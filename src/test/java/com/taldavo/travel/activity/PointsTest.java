/*
 * Walks one fresh tourist through the points features in order. A daily check-in earns one point
 * and refuses a second try. The points log, the mall and its address form then complete an
 * exchange, and the lists of bought goods and spent points are checked. Goods counts and names
 * come from direct server calls and are compared with what each screen shows, so nothing about the
 * catalogue is hard-coded. The steps depend on each other: the single point earned at check-in is
 * the point the exchange spends.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.activity.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.utils.UserManager;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Check-in, the points log, the mall and the exchange list. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * Lists load asynchronously, so this waits until the list has an adapter with exactly count
	 * rows. Any other count times out and fails the assert.
	 */
	private static ListView loaded(android.app.Activity a, int id, int count) {
		ListView lv = a.findViewById(id);
		assertTrue(TestServer.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count));
		return lv;
	}

	@Test
	public void checkInOnceADayThenExchangeAGood() throws Exception {
		String phone = user("1");
		int uid = login(phone);
		MyTravelActivity me = open(MyTravelActivity.class, null);

		tap(me, R.id.tv_check_in);
		CheckInActivity c = open(CheckInActivity.class, started(me, CheckInActivity.class));
		assertEquals("0积分", text(c, R.id.tv_integral));
		// The server's goods list gives the number of rows every goods screen must show, and the
		// first good's name, which the later exchange checks use.
		JSONArray list = call("goods_list", "tags", "1", "id", uid + "").getJSONArray("goods");
		int goods = list.length();
		String name = list.getJSONObject(0).getString("goods_name");
		loaded(c, R.id.lv_check_in, goods);
		tap(c, R.id.tv_check_in);
		// A second check-in on the same day is refused, and the total stays at 1 both on screen
		// and on the server.
		toast("签到成功，积分+1");
		assertEquals("1积分", text(c, R.id.tv_integral));
		tap(c, R.id.tv_check_in);
		toast("今天已经签到过了");
		assertEquals("1积分", text(c, R.id.tv_integral));
		assertEquals(1, call("user_info", "id", uid + "", "tags", "1").getInt("integral"));

		tap(me, R.id.tv_integral);
		IntegralActivity points = open(IntegralActivity.class, started(me, IntegralActivity.class));
		// At this point the log holds one entry, the check-in.
		assertEquals("积分\n\n1", text(points, R.id.tv_integral));
		assertEquals("每日签到", text(rowView(loaded(points, R.id.lv_exchange, 1), 0), R.id.tv_content));

		tap(points, R.id.tv_integral_mall);
		IntegralMallActivity mall = open(IntegralMallActivity.class, started(points, IntegralMallActivity.class));
		ListView lv = loaded(mall, R.id.lv_integral_mall, goods);
		rowView(lv, 1).findViewById(R.id.tv_exchange).performClick(); // 30 points
		toast("积分不足");
		rowView(lv, 0).findViewById(R.id.tv_exchange).performClick(); // 1 point
		Intent intent = started(mall, ReceiptAddressActivity.class);
		// The mall hands the good's cost, 1 point, to the address form.
		assertEquals(1, intent.getIntExtra("integral", 0));
		ReceiptAddressActivity address = open(ReceiptAddressActivity.class, intent);
		type(address, R.id.et_name, "张三");
		type(address, R.id.et_phone, phone);
		type(address, R.id.et_address, "北京市东城区景山前街4号");
		tap(address, R.id.tv_sure);
		toast("兑换成功");
		waitFinished(address);
		// Spending the single point leaves 0 both in UserManager and on the server.
		assertEquals(0, UserManager.getInstance().getIntegral());
		assertEquals(0, call("user_info", "id", uid + "", "tags", "1").getInt("integral"));

		tap(points, R.id.tv_exchange);
		ExchangeStoreActivity store = open(ExchangeStoreActivity.class, started(points, ExchangeStoreActivity.class));
		// The order number comes from the server's list of goods orders, where this user has
		// exactly one.
		String orderNo = new JSONArray(TestServer.post("goods_orderlist", "tags", "1", "id", uid + ""))
				.getJSONObject(0).getString("order_id");
		android.view.View bought = rowView(loaded(store, R.id.lv_exchange_store, 1), 0);
		assertEquals(name, text(bought, R.id.tv_goods_name));
		assertEquals("订单号:" + orderNo, text(bought, R.id.tv_order_no));

		MyWalletActivity wallet = open(MyWalletActivity.class, null);
		tap(wallet, R.id.layout_exchange);
		ExchangeActivity log = open(ExchangeActivity.class, started(wallet, ExchangeActivity.class));
		// The list now holds two entries, with the exchange in row 0 showing -1.
		android.view.View spent = rowView(loaded(log, R.id.lv_exchange, 2), 0);
		assertEquals("兑换" + name, text(spent, R.id.tv_content));
		assertEquals("-1积分", text(spent, R.id.tv_integral));

		tap(points, R.id.tv_rule);
		// The rules link opens TextActivity with only a title extra.
		assertEquals("积分规则", started(points, TextActivity.class).getStringExtra("title"));
	}
}
