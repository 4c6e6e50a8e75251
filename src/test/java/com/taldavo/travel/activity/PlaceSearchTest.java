package com.taldavo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 6: the location fix sets the city, and the place search fills ChoiceAddressActivity's list. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
	private static final String[] FIX = { "travel.lat", "39.9163", "travel.lng", "116.3972", "travel.province", "北京市",
			"travel.city", "北京市", "travel.district", "东城区", "travel.street", "东长安街" };

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@After
	public void noFix() {
		for (int i = 0; i < FIX.length; i += 2) {
			System.clearProperty(FIX[i]);
		}
	}

	@Test
	public void fixedCityPlacesAreListedFilteredAndChosen() throws Exception {
		for (int i = 0; i < FIX.length; i += 2) {
			System.setProperty(FIX[i], FIX[i + 1]);
		}
		String phone = TestServer.newPhone();
		TestServer.post("add", "phone", phone, "password", "123456", "tags", "1");
		TestServer.loginAs(phone, "123456");
		MainActivity main = Ui.open(MainActivity.class, new Intent());
		assertTrue(TestServer.idleUntil(() -> "北京".equals(Ui.text(main, R.id.tv_left))));
		assertEquals("北京市东城区东长安街", PPApplication.getInstance().cuurentAddres);

		ChoiceAddressActivity a = Ui.open(ChoiceAddressActivity.class, new Intent().putExtra("hint", "出发地"));
		ListView list = (ListView) a.findViewById(R.id.lv_address);
		assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
		Ui.type(a, R.id.et_search, "故宫");
		assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 1));
		Ui.type(a, R.id.et_search, "外滩");
		assertTrue("a place of another city", TestServer.idleUntil(() -> list.getAdapter() == null));

		Ui.type(a, R.id.et_search, "天坛");
		assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		Shadows.shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		Intent result = Shadows.shadowOf(a).getResultIntent();
		assertEquals("北京", result.getStringExtra("city"));
		assertEquals("天坛公园(东城区天坛东里甲1号)", result.getStringExtra("address"));
	}
}
