/*
 * Robolectric tests of the tourist's request screen GoNowActivity, opened with type 1 (go now) or
 * type 2 (appointment). They drive its child screens by hand: the address search, the time-picker
 * popup and the attraction list. Each test starts as a new logged-in tourist in 杭州市, 浙江省, fills in
 * the form step by step and checks every refusal toast. After confirming, it reads the created
 * order back from the server through order_getall.
 */
package com.taldavo.travel.activity.tourist;

import static com.taldavo.travel.Trips.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.activity.ChoiceAddressActivity;
import com.taldavo.travel.activity.OrderActivity;
import com.taldavo.travel.adapter.IntentionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** A tourist asks for a guide now or by appointment. */
@RunWith(RobolectricTestRunner.class)
public class GoNowActivityTest {
	/**
	 * Phone of the tourist made in here(); sent() looks up orders by its id.
	 */
	private String tourist;

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Before
	public void here() throws Exception {
		PPApplication.getInstance().currentCity = "杭州市";
		PPApplication.getInstance().currentProvince = "浙江省";
		PPApplication.getInstance().cuurentAddres = "";
		tourist = user("1");
		login(tourist);
	}

	/** Picks the first place the place search finds for keyword, as the address screen returns it. */
	private String pick(GoNowActivity a, int layout, String keyword) {
		a.findViewById(layout).performClick();
		Intent request = started(a, ChoiceAddressActivity.class);
		ChoiceAddressActivity c = open(ChoiceAddressActivity.class, request);
		type(c, R.id.et_search, keyword);
		ListView lv = c.findViewById(R.id.lv_address);
		reloaded(lv, null);
		// The click passes a null view and position 0, so the first search hit is taken.
		lv.performItemClick(null, 0, 0);
		// The address screen's result goes back to GoNowActivity under the same request intent.
		shadowOf(a).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// Returns the request's type extra and the shown text, for example "1:西湖(西湖区龙井路1号)", so a
		// caller checks both which field asked and what it shows.
		return request.getIntExtra("type", 0) + ":" + text(a, layout == R.id.layout_start_adr ? R.id.tv_start_city : R.id.tv_end_adr);
	}

	/** Opens a time field's picker, turns its month, day, hour and minute wheels to now + minutes and confirms. */
	private static void pickTime(GoNowActivity a, int layout, int minutes) {
		tap(a, layout);
		// The picker is the latest popup window: its child 0 holds the buttons, with confirm at
		// index 1, and its child 1 holds the wheels.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		// Calendar months start at 0, so 1 is added; June gives 6. Adding minutes may roll over
		// into the next hour or day, and the later fields follow.
		int[] values = { c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) };
		// The wheels sit at the even indexes, so month, day, hour and minute are children 0, 2, 4
		// and 6.
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) ((ViewGroup) root.getChildAt(1)).getChildAt(2 * i)).setValue(values[i]);
		}
		((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
	}

	/**
	 * The tourist's first order on the server, or null if none was sent; each test sends at most
	 * one.
	 */
	private JSONObject sent() throws Exception {
		JSONArray all = new JSONArray(TestServer.post("order_getall", "user_id", id(tourist) + "", "tags", "Tourist", "state", ""));
		return all.length() == 0 ? null : all.getJSONObject(0);
	}

	@Test
	public void asksNowWithPlacesCarPartyAndFee() throws Exception {
		GoNowActivity a = open(GoNowActivity.class, new Intent().putExtra("type", 1));
		// The start field asks the address screen with type 1 and the end field with type 0.
		assertEquals("1:西湖(西湖区龙井路1号)", pick(a, R.id.layout_start_adr, "西湖"));
		assertEquals("0:杭州东站(江干区天城路1号)", pick(a, R.id.layout_end_adr, "东站"));
		// A rejected start keeps the last accepted one, and the end is checked against that.
		pickTime(a, R.id.layout_start_time, 3 * 60);
		String times = text(a, R.id.tv_start_time) + "|" + text(a, R.id.tv_end_time);
		// Now + 5 minutes is less than the half-hour minimum, so it is refused.
		pickTime(a, R.id.layout_start_time, 5);
		toast("出发时间需大于当前时间半小时");
		// Now + 2 h is before the 3 h start, let alone start + 1 h = now + 4 h, so it is refused.
		pickTime(a, R.id.layout_end_time, 2 * 60);
		toast("结束时间需大于出发时间1小时");
		assertEquals(times, text(a, R.id.tv_start_time) + "|" + text(a, R.id.tv_end_time));
		// Missing fields are refused one at a time in this order: car choice, party size, fee.
		tap(a, R.id.btn_sure);
		toast("请选择是否用车");
		tap(a, R.id.rb_car);
		tap(a, R.id.btn_sure);
		toast("请输入同行人数");
		type(a, R.id.et_people_num, "3");
		tap(a, R.id.btn_sure);
		toast("输入金额不能为空");
		// ".5" is refused as an amount, while "150.5" below is accepted.
		type(a, R.id.et_money, ".5");
		tap(a, R.id.btn_sure);
		toast("请输入正确的金额");
		// None of the refused submits reached the server.
		assertEquals(null, sent());

		type(a, R.id.et_money, "150.5");
		tap(a, R.id.btn_sure);
		alert("确定");
		started(a, OrderActivity.class);
		assertTrue(a.isFinishing());
		JSONObject o = sent();
		// The stored order has both places as shown, fee 150.5, 3 people, is_car 1 for rb_car and
		// state 0.
		assertEquals("西湖(西湖区龙井路1号)|杭州东站(江干区天城路1号)|150.5|3|1|0", o.getString("start_city") + "|"
				+ o.getString("end_city") + "|" + o.getString("cont_price") + "|" + o.getInt("along_no") + "|" + o.getInt("is_car") + "|" + o.getString("state"));
	}

	@Test
	public void appointsWithPickedAttractions() throws Exception {
		// No start is picked in this test, so the current address becomes the order's start, as
		// the last assertion shows.
		PPApplication.getInstance().cuurentAddres = "西湖区龙井路1号";
		GoNowActivity a = open(GoNowActivity.class, new Intent().putExtra("type", 2));
		assertEquals("0:灵隐寺(西湖区法云弄1号)", pick(a, R.id.layout_end_adr, "灵隐"));
		tap(a, R.id.layout_intention);
		Intent request = started(a, IntentionActivity.class);
		IntentionActivity i = open(IntentionActivity.class, request);
		ListView lv = i.findViewById(R.id.lv_intention);
		IntentionAdapter adapter = (IntentionAdapter) reloaded(lv, null);
		// Two attractions are listed for the city.
		assertEquals(2, adapter.getCount());
		// rows: 西湖, 灵隐寺; check both, then uncheck the first
		for (int row : new int[] { 0, 1, 0 }) {
			adapter.getView(row, null, lv).findViewById(R.id.cb_choice).performClick();
		}
		// With a row checked, the title bar's right text reads 确定; tapping it later returns the
		// choice.
		assertEquals("确定", text(i, R.id.tv_right));
		// Tapping a row's content rather than its checkbox opens 西湖's details and leaves the
		// choice as it was, so only 灵隐寺 comes back.
		adapter.getView(0, null, lv).findViewById(R.id.layout_content).performClick();
		IntentionDetailsActivity d = open(IntentionDetailsActivity.class, started(i, IntentionDetailsActivity.class));
		// The details load asynchronously, so the test waits for the grade to arrive.
		assertTrue(TestServer.idleUntil(() -> "5A级".equals(text(d, R.id.tv_grade))));
		assertEquals("西湖|￥0", text(d, R.id.tv_title) + "|" + text(d, R.id.tv_price));

		tap(i, R.id.tv_right);
		shadowOf(a).receiveResult(request, shadowOf(i).getResultCode(), shadowOf(i).getResultIntent());
		assertEquals("灵隐寺", text(a, R.id.tv_intention));
		tap(a, R.id.rb_nocar);
		type(a, R.id.et_people_num, "2");
		type(a, R.id.et_money, "300");
		tap(a, R.id.btn_sure);
		alert("确定");
		JSONObject o = sent();
		// The appointment starts at the current address and has is_car 0 for rb_nocar.
		assertEquals("西湖区龙井路1号|灵隐寺|0", o.getString("start_city") + "|" + o.getString("intention") + "|" + o.getInt("is_car"));
		// the appointment is open to guides of the city
		JSONArray list = new JSONArray(TestServer.post("order_list", "tags", "Guide", "type", "2", "filter_city", "浙江省"));
		assertTrue(list.toString().contains(o.getString("order_id")));
	}

	@Test
	public void aReusedAttractionRowShowsItsOwnCheck() throws Exception {
		// Opened straight away with a city extra, not through GoNowActivity.
		IntentionActivity i = open(IntentionActivity.class, new Intent().putExtra("city", "杭州市"));
		ListView lv = i.findViewById(R.id.lv_intention);
		IntentionAdapter adapter = (IntentionAdapter) reloaded(lv, null);
		View row = adapter.getView(0, null, lv);
		row.findViewById(R.id.cb_choice).performClick();
		assertFalse(((CheckBox) adapter.getView(1, row, lv).findViewById(R.id.cb_choice)).isChecked());
		assertTrue(((CheckBox) adapter.getView(0, null, lv).findViewById(R.id.cb_choice)).isChecked());
	}
}
