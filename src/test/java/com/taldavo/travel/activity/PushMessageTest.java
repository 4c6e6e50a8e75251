/*
 * Checks that a new-order message delivered as a JPush broadcast reaches a logged-in guide's
 * MainActivity and shows the order popup. The test places an order as a fresh tourist and logs in
 * a fresh guide. It then sends the same intent the push service would, with the order id inside
 * the extra JSON, and the popup's fields must describe that order.
 */
package com.taldavo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** A pushed new-order message reaches a guide's main screen through the app's push receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void newOrderPushShowsPopupToGuide() throws Exception {
		String no = Ui.order(Ui.user("1"), "1", "2030-05-01 09:00");
		Ui.login(Ui.user("2"));
		MainActivity a = Ui.open(MainActivity.class, new Intent());
		// The popup starts hidden, so if it later becomes visible, only the broadcast can have
		// caused it.
		assertEquals(View.GONE, a.findViewById(R.id.layout_dialog).getVisibility());

		// what the push service hands to the app
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory("com.taldavo.travel").putExtra(JPushInterface.EXTRA_MESSAGE, "新订单")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"code\":1,\"order_id\":\"" + no + "\"}"));

		// The popup appears asynchronously after the broadcast, so the test waits for it to become
		// visible.
		assertTrue(TestServer.idleUntil(() -> a.findViewById(R.id.layout_dialog).getVisibility() == View.VISIBLE));
		// The price, start place and grab label must match the order placed above as the server
		// describes it.
		assertEquals("导游费用:200元", Ui.text(a, R.id.tv_price));
		assertEquals("西湖", Ui.text(a, R.id.tv_start_adr));
		assertEquals("抢单30s", Ui.text(a, R.id.tv_get_guide));
	}
}
