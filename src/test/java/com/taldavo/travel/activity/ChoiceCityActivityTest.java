/*
 * Tests the city picker. Type -1 lists the cities as Area rows sorted by sort key, with a letter
 * header on the first row of each letter, a touchable letter strip, a hot-city grid and a search
 * field. Type 1 shows a province grid headed 全国 instead. Any tap on a row or a grid cell finishes
 * with RESULT_OK and the name in the "city" extra, which chosen reads back. open waits for the
 * first adapter, so every test starts from a loaded list.
 */
package com.taldavo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.adapter.AreaAdapter;
import com.taldavo.travel.model.Area;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Choosing a city (hot grid, A-Z list from city.xml, letter strip, search) and an address. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceCityActivityTest {

	private static ChoiceCityActivity open(int type) {
		PPApplication.getInstance().currentCity = "杭州";
		ChoiceCityActivity a = Ui.open(ChoiceCityActivity.class, new Intent().putExtra("type", type));
		// Passing null accepts the first adapter the list gets.
		Ui.reloaded(list(a), null);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_city);
	}

	private static List<String> names(Activity a) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list(a).getCount(); i++) {
			names.add(((Area) list(a).getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** The city the screen returned when it closed. */
	private static String chosen(Activity a) {
		// Asserts that the screen closed with RESULT_OK before reading the extra, so a tap that
		// did nothing fails here.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringExtra("city");
	}

	private static void tapRow(AdapterView<?> view, int position) {
		// There is no row view; the position doubles as the id.
		view.performItemClick(null, position, position);
	}

	@Test
	public void cityListIsSortedByPinyinWithLetterJumpSearchAndTap() {
		ChoiceCityActivity a = open(-1);
		assertEquals("杭州", Ui.text(a, R.id.tv_normal_city));
		assertEquals("热门城市", Ui.text(a, R.id.tv_hot));
		List<String> names = names(a);
		// The set is as large as the list, so no city is listed twice.
		assertEquals(names.size(), new HashSet<>(names).size());
		assertTrue(names.containsAll(List.of("北京", "石家庄", "乌鲁木齐", "拉萨", "香港")));
		// Sort keys must never decrease under String.compareTo, starting from "A".
		String last = "A";
		for (int i = 0; i < names.size(); i++) {
			String key = ((Area) list(a).getItemAtPosition(i)).getContactsSortKey();
			assertTrue(names.get(i) + " " + key, key.compareTo(last) >= 0);
			last = key;
		}
		assertEquals("B", key(a, "北京"));
		assertEquals("W", key(a, "乌鲁木齐"));
		// 重庆 is expected under C, not Z, which shows that its first character is sorted by its
		// reading in this name.
		assertEquals("C", key(a, "重庆"));

		// Each letter's first row shows the letter, the next row of that letter does not.
		AreaAdapter adapter = (AreaAdapter) list(a).getAdapter();
		// n is the first N row. The row before it must be an M row, which proves that n is a
		// section start.
		int n = adapter.getPositionForSection('N');
		assertEquals("M", adapter.getItem(n - 1).getContactsSortKey());
		View first = adapter.getView(n, null, list(a));
		assertEquals(View.VISIBLE, first.findViewById(R.id.catalog).getVisibility());
		assertEquals("N", ((TextView) first.findViewById(R.id.catalog)).getText().toString());
		View second = adapter.getView(n + 1, null, list(a));
		assertEquals(View.GONE, second.findViewById(R.id.catalog).getVisibility());
		assertEquals(names.get(n + 1), ((TextView) second.findViewById(R.id.title)).getText().toString());

		// Touching N on the side strip scrolls the list to the first N city.
		View bar = a.findViewById(R.id.sidrbar);
		// The y value is the centre of the 14th of 27 equal slots of the strip's height, the slot
		// this test expects to be N.
		float y = bar.getHeight() * (13.5f / 27);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one touch; the list should then scroll
		// so that row n is at the top.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		assertTrue(TestServer.idleUntil(() -> list(a).getFirstVisiblePosition() == n));

		// Search by pinyin start or by a part of the name; the hot cities hide meanwhile.
		Ui.type(a, R.id.et_search, "nan");
		assertEquals(View.GONE, a.findViewById(R.id.layout_hot).getVisibility());
		assertEquals(Set.of("南京", "南通", "南平", "南昌", "南阳", "南宁", "南充"), new HashSet<>(names(a)));
		Ui.type(a, R.id.et_search, "chongqing");
		assertEquals(List.of("重庆"), names(a));
		// Chinese text matches anywhere in the name, so "江" finds names that start with 江, end
		// with it or contain it.
		Ui.type(a, R.id.et_search, "江");
		assertEquals(Set.of("牡丹江", "镇江", "九江", "江门", "湛江", "阳江", "内江", "丽江", "怒江傈僳族自治州"), new HashSet<>(names(a)));
		Ui.type(a, R.id.et_search, "");
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_hot).getVisibility());
		// Clearing the search brings back the whole list in its original order.
		assertEquals(names, names(a));

		int nanjing = names.indexOf("南京");
		tapRow(list(a), nanjing);
		assertEquals("南京", chosen(a));
	}

	/**
	 * Looks a name up in the current rows; it depends on the name being listed.
	 */
	private static String key(Activity a, String name) {
		return ((Area) list(a).getItemAtPosition(names(a).indexOf(name))).getContactsSortKey();
	}

	@Test
	public void hotCityOrProvinceTapReturnsIt() {
		ChoiceCityActivity cities = open(-1);
		GridView grid = (GridView) cities.findViewById(R.id.gv_hot_city);
		// The hot grid has 20 cells, and cell 3 is 杭州.
		assertEquals(20, grid.getCount());
		tapRow(grid, 3);
		assertEquals("杭州", chosen(cities));

		ChoiceCityActivity provinces = open(1);
		assertEquals("按省份筛选", Ui.text(provinces, R.id.tv_hot));
		grid = (GridView) provinces.findViewById(R.id.gv_hot_city);
		// In province mode, cell 0 is 全国 and cell 2 is 黑龙江.
		assertEquals("全国", grid.getItemAtPosition(0));
		tapRow(grid, 2);
		assertEquals("黑龙江", chosen(provinces));
	}
}
