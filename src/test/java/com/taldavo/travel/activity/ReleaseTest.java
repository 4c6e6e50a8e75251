/*
 * Follows an order after payment: ending the trip, the tourist's evaluation with its rating and
 * length rules, the guide's reply, and the evaluation lists each side sees. paid() creates orders
 * that are taken and paid directly on the server. Some tests also advance the state and post a
 * comment through the server, so each test starts at the step it checks. The order state is read
 * back after each step: 3 once the trip ends, 4 after the tourist's evaluation, and 5 after the
 * guide's reply.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.Trips.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.activity.tourist.PostReleaseActivity;
import com.taldavo.travel.adapter.ReplyAdapter;
import com.taldavo.travel.utils.HttpUrl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trip ends, the tourist evaluates, the guide replies; both sides' evaluation lists. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {
	/**
	 * This text is exactly ten characters, the minimum length, so dropping one character makes it
	 * too short.
	 */
	private static final String SAID = "导游讲解细致，行程好";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/** An order of tourist with guide, paid, starting at start. */
	private static String paid(String tourist, String guide, String start) throws Exception {
		String no = order(tourist, "1", start);
		take(no, guide);
		// Posting the recharge directly makes the order paid without going through the payment
		// screen.
		TestServer.post("toRecharge", "uid", id(tourist) + "", "type", "2", "order_id", no, "money", "200");
		return no;
	}

	@Test
	public void tripOverThenEvaluateWithinTheRules() throws Exception {
		String tourist = user("1"), guide = user("2");
		// soon starts far in the future and no started in the past, and only no may be ended.
		String soon = paid(tourist, guide, "2099-01-01 09:00"), no = paid(tourist, guide, "2020-01-01 09:00");
		login(tourist);
		OrderDetailActivity d = open(OrderDetailActivity.class, new Intent().putExtra("orderNo", soon));
		assertTrue(TestServer.idleUntil(() -> d.findViewById(R.id.btn_trip_success).getVisibility() == View.VISIBLE));
		tap(d, R.id.btn_trip_success);
		// Ending the far-future trip is refused with a toast, and the order stays open.
		toast("离行程开始时间不足1小时，不能结束行程");

		OrderDetailActivity over = open(OrderDetailActivity.class, new Intent().putExtra("orderNo", no));
		assertTrue(TestServer.idleUntil(() -> over.findViewById(R.id.btn_trip_success).getVisibility() == View.VISIBLE));
		tap(over, R.id.btn_trip_success);
		alert("确认结束");
		Intent post = started(over, PostReleaseActivity.class);
		// Confirming ends the trip, opens the evaluation form, and sets the state to 3.
		assertEquals("3", state(no));
		// the order now waits in "my evaluations", whose row opens the same form
		MyReleaseActivity mine = open(MyReleaseActivity.class, new Intent());
		rowView(mine.findViewById(R.id.lv_my_release), no).findViewById(R.id.tv_release).performClick();
		assertEquals(no, started(mine, PostReleaseActivity.class).getStringExtra("orderNo"));

		PostReleaseActivity p = open(PostReleaseActivity.class, post);
		assertEquals("订单号：" + no, text(p, R.id.tv_order_no));
		TextView content = p.findViewById(R.id.et_content);
		content.setText(SAID);
		// The checks run in order: the rating first, then the 10-character minimum, then the
		// 500-character maximum. None of the refusals changes the state.
		tapText(p, "发布评价");
		toast("请评分");
		((RatingBar) p.findViewById(R.id.rb_release)).setRating(4);
		content.setText(SAID.substring(1));
		tapText(p, "发布评价");
		toast("内容最少10个字哦");
		// new String(new char[501]) holds 501 NUL characters. Replacing them gives 501 visible
		// characters, one over the limit.
		content.setText(new String(new char[501]).replace('\0', '好'));
		tapText(p, "发布评价");
		toast("内容最多500个字哦");
		assertEquals("3", state(no));
		content.setText(SAID);
		tapText(p, "发布评价");
		alert("确认");
		// A successful post returns RESULT_OK to the caller and moves the order to state 4.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("4", state(no));
	}

	@Test
	public void emptyViewFollowsTheShownTab() throws Exception {
		String tourist = user("1"), guide = user("2");
		String no = paid(tourist, guide, "2020-01-01 09:00");
		// The trip is ended and the tourist's evaluation posted directly on the server, so only
		// the list screen is exercised.
		TestServer.post("order_save", "order_id", no, "state", "3");
		TestServer.post("comment", "uid", id(tourist) + "", "tags", "1", "order_id", no, "point", "5", "content", SAID, "state", "0");
		login(tourist);
		ReleasedActivity r = open(ReleasedActivity.class, new Intent());
		rowView(r.findViewById(R.id.lv_released), no);
		View none = r.findViewById(R.id.layout_nodata);
		tap(r, R.id.radio_2); // nothing was written to the tourist
		// Switching to an empty tab hides that tab's list and shows the shared empty view.
		// Switching back to the filled tab must hide the empty view again, and returning to the
		// empty tab shows it once more.
		assertTrue(TestServer.idleUntil(() -> r.findViewById(R.id.lv_release_to_me).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, none.getVisibility());
		tap(r, R.id.radio_1);
		assertEquals(View.GONE, none.getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.lv_released).getVisibility());
		tap(r, R.id.radio_2);
		assertEquals(View.VISIBLE, none.getVisibility());
	}

	@Test
	public void failedCommentIsToldToTheUser() {
		String url = HttpUrl.COMMENT;
		// Loopback port 1 refuses the connection, so posting the comment fails and the user must
		// see a network error. The shared static URL is restored in the finally block.
		HttpUrl.COMMENT = "http://127.0.0.1:1/x";
		try {
			PostReleaseActivity p = open(PostReleaseActivity.class, new Intent().putExtra("orderNo", "1"));
			((RatingBar) p.findViewById(R.id.rb_release)).setRating(4);
			type(p, R.id.et_content, SAID);
			tapText(p, "发布评价");
			toast("网络连接失败");
		} finally {
			HttpUrl.COMMENT = url;
		}
	}

	/** Both tabs of ReleasedActivity list order no for the logged-in user. */
	private static void bothTabsList(String no) {
		ReleasedActivity r = open(ReleasedActivity.class, new Intent());
		rowView(r.findViewById(R.id.lv_released), no);
		tap(r, R.id.radio_2);
		ListView toMe = r.findViewById(R.id.lv_release_to_me);
		assertEquals("订单编号：" + no, text(rowView(toMe, no), R.id.tv_release_title));
		// Clicking that order's row on the second tab opens its details, passing the order number.
		toMe.performItemClick(null, row(toMe.getAdapter(), no), 0);
		assertEquals(no, started(r, ReleaseDetailsActivity.class).getStringExtra("orderNo"));
	}

	@Test
	public void guideRepliesAndTheOrderIsDone() throws Exception {
		String tourist = user("1"), guide = user("2");
		String no = paid(tourist, guide, "2020-01-01 09:00");
		TestServer.post("order_save", "order_id", no, "state", "3");
		TestServer.post("comment", "uid", id(tourist) + "", "tags", "1", "order_id", no, "point", "5", "content", SAID, "state", "0");
		login(guide);
		MyReleaseActivity mine = open(MyReleaseActivity.class, new Intent());
		rowView(mine.findViewById(R.id.lv_my_release), no).findViewById(R.id.tv_release).performClick();
		ReleaseDetailsActivity r = open(ReleaseDetailsActivity.class, started(mine, ReleaseDetailsActivity.class));
		assertTrue(TestServer.idleUntil(() -> SAID.equals(text(r, R.id.tv_content))));
		// The details show the tourist's phone as the username, along with the 5-point rating that
		// was posted.
		assertEquals(tourist + "|5.0", text(r, R.id.tv_username) + "|" + ((RatingBar) r.findViewById(R.id.rb_1)).getRating());
		tap(r, R.id.tv_post);
		// An empty reply is refused.
		toast("回复内容不能为空");
		type(r, R.id.et_replay, "感谢您的评价");
		tap(r, R.id.tv_post);
		alert("确认");
		ListView replies = r.findViewById(R.id.lv_replay);
		assertEquals("感谢您的评价", text(replies.getAdapter().getView(0, null, replies), R.id.tv_content));
		// The reply moves the order to its final state 5. Both tabs must then list the order,
		// first for the guide and then for the tourist.
		assertEquals("5", state(no));
		bothTabsList(no);

		login(tourist);
		bothTabsList(no);
		OrderDetailActivity d = open(OrderDetailActivity.class, new Intent().putExtra("orderNo", no));
		// For a finished order, the detail's function button reads 查看评价 and opens the evaluation,
		// which carries the guide's single reply.
		assertTrue(TestServer.idleUntil(() -> "查看评价".equals(text(d, R.id.tv_function))));
		tap(d, R.id.tv_function);
		ReleaseDetailsActivity seen = open(ReleaseDetailsActivity.class, started(d, ReleaseDetailsActivity.class));
		ReplyAdapter shown = (ReplyAdapter) ((ListView) seen.findViewById(R.id.lv_replay)).getAdapter();
		assertTrue(TestServer.idleUntil(() -> shown.getCount() == 1));
		assertEquals("感谢您的评价|王导", shown.getObjects().get(0).desc + "|" + shown.getObjects().get(0).commer_name);
	}
}
