package com.taldavo.travel.activity.tourist;

import static com.taldavo.travel.Trips.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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

/** Job 7: a tourist asks for a guide now or by appointment. */
@RunWith(RobolectricTestRunner.class)
public class GoNowActivityTest {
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
		((TextView) c.findViewById(R.id.et_search)).setText(keyword);
		ListView lv = c.findViewById(R.id.lv_address);
		reloaded(lv, null);
		lv.performItemClick(null, 0, 0);
		shadowOf(a).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		return request.getIntExtra("type", 0) + ":" + text(a.getWindow().getDecorView(), layout == R.id.layout_start_adr ? R.id.tv_start_city : R.id.tv_end_adr);
	}

	private JSONObject sent() throws Exception {
		JSONArray all = new JSONArray(TestServer.post("order_getall", "user_id", id(tourist) + "", "tags", "Tourist", "state", ""));
		return all.length() == 0 ? null : all.getJSONObject(0);
	}

	@Test
	public void asksNowWithPlacesCarPartyAndFee() throws Exception {
		GoNowActivity a = open(GoNowActivity.class, new Intent().putExtra("type", 1));
		assertEquals("1:西湖(西湖区龙井路1号)", pick(a, R.id.layout_start_adr, "西湖"));
		assertEquals("0:杭州东站(江干区天城路1号)", pick(a, R.id.layout_end_adr, "东站"));
		a.findViewById(R.id.btn_sure).performClick();
		toast("请选择是否用车");
		a.findViewById(R.id.rb_car).performClick();
		a.findViewById(R.id.btn_sure).performClick();
		toast("请输入同行人数");
		((TextView) a.findViewById(R.id.et_people_num)).setText("3");
		a.findViewById(R.id.btn_sure).performClick();
		toast("输入金额不能为空");
		((TextView) a.findViewById(R.id.et_money)).setText(".5");
		a.findViewById(R.id.btn_sure).performClick();
		toast("请输入正确的金额");
		assertEquals(null, sent());

		((TextView) a.findViewById(R.id.et_money)).setText("150.5");
		a.findViewById(R.id.btn_sure).performClick();
		alert("确定");
		started(a, OrderActivity.class);
		assertTrue(a.isFinishing());
		JSONObject o = sent();
		assertEquals("西湖(西湖区龙井路1号)|杭州东站(江干区天城路1号)|150.5|3|1|0", o.getString("start_city") + "|"
				+ o.getString("end_city") + "|" + o.getString("cont_price") + "|" + o.getInt("along_no") + "|" + o.getInt("is_car") + "|" + o.getString("state"));
	}

	@Test
	public void appointsWithPickedAttractions() throws Exception {
		PPApplication.getInstance().cuurentAddres = "西湖区龙井路1号";
		GoNowActivity a = open(GoNowActivity.class, new Intent().putExtra("type", 2));
		assertEquals("0:灵隐寺(西湖区法云弄1号)", pick(a, R.id.layout_end_adr, "灵隐"));
		a.findViewById(R.id.layout_intention).performClick();
		Intent request = started(a, IntentionActivity.class);
		IntentionActivity i = open(IntentionActivity.class, request);
		ListView lv = i.findViewById(R.id.lv_intention);
		IntentionAdapter adapter = (IntentionAdapter) reloaded(lv, null);
		assertEquals(2, adapter.getCount());
		// rows: 西湖, 灵隐寺; check both, then uncheck the first
		for (int row : new int[] { 0, 1, 0 }) {
			adapter.getView(row, null, lv).findViewById(R.id.cb_choice).performClick();
		}
		assertEquals("确定", text(i.getWindow().getDecorView(), R.id.tv_right));
		adapter.getView(0, null, lv).findViewById(R.id.layout_content).performClick();
		IntentionDetailsActivity d = open(IntentionDetailsActivity.class, started(i, IntentionDetailsActivity.class));
		assertTrue(TestServer.idleUntil(() -> "5A级".equals(text(d.getWindow().getDecorView(), R.id.tv_grade))));
		assertEquals("西湖|￥0", text(d.getWindow().getDecorView(), R.id.tv_title) + "|" + text(d.getWindow().getDecorView(), R.id.tv_price));

		i.findViewById(R.id.tv_right).performClick();
		shadowOf(a).receiveResult(request, shadowOf(i).getResultCode(), shadowOf(i).getResultIntent());
		assertEquals("灵隐寺", text(a.getWindow().getDecorView(), R.id.tv_intention));
		a.findViewById(R.id.rb_nocar).performClick();
		((TextView) a.findViewById(R.id.et_people_num)).setText("2");
		((TextView) a.findViewById(R.id.et_money)).setText("300");
		a.findViewById(R.id.btn_sure).performClick();
		alert("确定");
		JSONObject o = sent();
		assertEquals("西湖区龙井路1号|灵隐寺|0", o.getString("start_city") + "|" + o.getString("intention") + "|" + o.getInt("is_car"));
		// the appointment is open to guides of the city
		JSONArray list = new JSONArray(TestServer.post("order_list", "tags", "Guide", "type", "2", "filter_city", "浙江省"));
		assertTrue(list.toString().contains(o.getString("order_id")));
	}
}
