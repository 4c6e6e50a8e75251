/*
 * Tests the address picker: it shows the hint and the current city it was given, lists search
 * results for that city as the text changes, and returns the city and the tapped row when it
 * finishes. Results arrive asynchronously, so every list check polls with TestServer.idleUntil.
 */
package com.taldavo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing an address by place search in the current or a chosen city. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceAddressActivityTest {

	private static ChoiceAddressActivity open(Intent intent) {
		// Set before the screen is created, because tv_city is expected to show it from the start.
		PPApplication.getInstance().currentCity = "杭州";
		return Ui.open(ChoiceAddressActivity.class, intent.putExtra("hint", "你从哪出发"));
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_address);
	}

	/**
	 * Rows are strings of the form "name(detail)", such as "外滩(黄浦区中山东一路)". Matching the name plus
	 * "(" stops "西湖" from matching a longer name that starts with it.
	 */
	private static boolean shows(Activity a, int count, String firstName) {
		ListView lv = list(a);
		return lv.getAdapter() != null && lv.getCount() == count
				&& ((String) lv.getItemAtPosition(0)).startsWith(firstName + "(");
	}

	@Test
	public void searchInTheCityThenTapReturnsCityAndAddress() {
		ChoiceAddressActivity a = open(new Intent());
		assertEquals("你从哪出发", ((TextView) a.findViewById(R.id.et_search)).getHint().toString());
		assertEquals("杭州", Ui.text(a, R.id.tv_city));
		assertTrue(TestServer.idleUntil(() -> shows(a, 3, "西湖")));

		Ui.type(a, R.id.et_search, "寺");
		assertTrue(TestServer.idleUntil(() -> shows(a, 1, "灵隐寺")));
		Ui.type(a, R.id.et_search, "外滩");
		// A search that matches nothing leaves the list with no adapter at all, rather than an
		// empty one.
		assertTrue(TestServer.idleUntil(() -> list(a).getAdapter() == null));

		// Another city through the city list; its places replace the list.
		Ui.type(a, R.id.et_search, "");
		Ui.tap(a, R.id.tv_city);
		Intent choose = Ui.started(a, ChoiceCityActivity.class);
		// Delivers 上海 as if the city screen had finished with RESULT_OK, which sends it back to
		// this screen's result handler.
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
		assertEquals("上海", Ui.text(a, R.id.tv_city));
		assertTrue(TestServer.idleUntil(() -> shows(a, 4, "外滩")));

		// A tap on row 0 finishes the screen, with the city and the full row text as extras.
		list(a).performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("上海", result.getStringExtra("city"));
		assertEquals("外滩(黄浦区中山东一路)", result.getStringExtra("address"));
	}

	@Test
	public void cityIsFixedForType1() {
		// With type 1, tapping the city label must start nothing.
		ChoiceAddressActivity a = open(new Intent().putExtra("type", 1));
		Ui.tap(a, R.id.tv_city);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
