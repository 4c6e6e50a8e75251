/*
 * Tests the main screen for tourists and guides: the button labels and the screens each button
 * starts, the location fix, the city, province and address kept in PPApplication and shown in the
 * marker, guides reporting their position, and leaving on a second back press. The fix comes from
 * the travel.* system properties, which fix sets and noFix clears after every test. A test that
 * sets none therefore gets a failed fix. Each test first logs in a newly made user.
 */
package com.taldavo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.activity.guide.AppointmentActivity;
import com.taldavo.travel.activity.guide.NewOrdersActivity;
import com.taldavo.travel.activity.tourist.GoNowActivity;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Buffer;

/** The main screen by user type, the location fix, the city button, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The order matters: fix puts its i-th value under the i-th key, and keys past the values
	 * given stay unset.
	 */
	private static final String[] FIX = { "travel.lat", "travel.lng", "travel.province", "travel.city",
			"travel.district", "travel.street" };

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/**
	 * Clearing after each test keeps one test's fix from leaking into the next.
	 */
	@After
	public void noFix() {
		for (String key : FIX) {
			System.clearProperty(key);
		}
	}

	private static void fix(String... values) {
		for (int i = 0; i < values.length; i++) {
			System.setProperty(FIX[i], values[i]);
		}
	}

	private static int user(String tags) throws Exception {
		return Ui.login(Ui.user(tags));
	}

	private static String marker(MainActivity a) {
		// tv_marker is a private field, so it is read by reflection.
		return ((TextView) ReflectionHelpers.getField(a, "tv_marker")).getText().toString();
	}

	@Test
	public void touristSeesTouristButtonsAndTheLocatedCityAndAddress() throws Exception {
		user("1");
		fix("30.25", "120.14", "浙江省", "杭州市", "西湖区", "龙井路");
		MainActivity a = Ui.open(MainActivity.class, null);
		assertEquals("实时导游", Ui.text(a, R.id.tv_get_guide));
		assertEquals("预约导游", Ui.text(a, R.id.tv_travel));

		// The city button drops the 市 suffix: 杭州市 shows as 杭州. The fix lands asynchronously, so
		// the test polls for it.
		assertTrue(TestServer.idleUntil(() -> "杭州".equals(Ui.text(a, R.id.tv_left))));
		PPApplication app = PPApplication.getInstance();
		assertEquals("杭州", app.currentCity);
		assertEquals("浙江省", app.currentProvince);
		// The address joins the city, the district and the street, without the province: 杭州市 + 西湖区
		// + 龙井路.
		assertEquals("杭州市西湖区龙井路", app.cuurentAddres);
		assertEquals("杭州市西湖区龙井路", marker(a));
		assertEquals(30.25, PPApplication.lat, 1e-9);

		Ui.tap(a, R.id.tv_left);
		Ui.started(a, ChoiceCityActivity.class);
		Ui.tap(a, R.id.tv_get_guide);
		assertEquals(1, Ui.started(a, GoNowActivity.class).getIntExtra("type", 0));
		Ui.tap(a, R.id.tv_travel);
		assertEquals(2, Ui.started(a, GoNowActivity.class).getIntExtra("type", 0));
		Ui.tap(a, R.id.tv_mytravel);
		Ui.started(a, MyTravelActivity.class);
	}

	@Test
	public void countyLevelFixWithoutDistrictStillGivesTheAddress() throws Exception {
		user("1");
		// Only four values are given, so the district stays unset. The street is set on its own
		// because a fifth value would have gone into the district. The address then comes out as
		// the street alone.
		fix("30.36", "113.45", "湖北省", "直辖县级行政单位");
		System.setProperty("travel.street", "仙桃大道");
		MainActivity a = Ui.open(MainActivity.class, null);
		assertTrue(TestServer.idleUntil(() -> "仙桃大道".equals(marker(a))));
		assertEquals("仙桃大道", PPApplication.getInstance().cuurentAddres);
	}

	@Test
	public void guideSeesOrderButtonsAndSendsItsPosition() throws Exception {
		int uid = user("2");
		List<String> sent = new CopyOnWriteArrayList<>();
		// The app's shared OkHttpClient is reached by reflection, and the spy records the form
		// body and the reply of each cont_position request only.
		OkHttpClient client = ReflectionHelpers.getField(OkHttpClientManager.getInstance(), "mOkHttpClient");
		Interceptor spy = chain -> {
			Response res = chain.proceed(chain.request());
			if (!chain.request().urlString().endsWith("/cont_position")) {
				return res;
			}
			Buffer form = new Buffer();
			chain.request().body().writeTo(form);
			// Reading the reply consumes the body, so a new body with the same content type and
			// text is put back for the app to read.
			String reply = res.body().string();
			sent.add(form.readUtf8() + " " + reply);
			return res.newBuilder().body(ResponseBody.create(res.body().contentType(), reply)).build();
		};
		client.interceptors().add(spy);
		// A county-level city under the province: the district names the city.
		fix("30.36", "113.45", "湖北省", "直辖县级行政单位", "仙桃市", "仙桃大道");
		MainActivity a = Ui.open(MainActivity.class, null);
		assertEquals("实时抢单", Ui.text(a, R.id.tv_get_guide));
		assertEquals("预约订单", Ui.text(a, R.id.tv_travel));

		assertTrue(TestServer.idleUntil(() -> "仙桃".equals(Ui.text(a, R.id.tv_left))));
		assertEquals("仙桃市仙桃大道", PPApplication.getInstance().cuurentAddres);
		assertTrue(TestServer.idleUntil(() -> !sent.isEmpty()));
		// The client is shared across tests, so the spy is removed once the first report is
		// recorded.
		client.interceptors().remove(spy);
		// The first report must carry the guide's uid and the fixed coordinates, and must have had
		// the reply {"result":1}.
		for (String part : new String[] { "cont_id=" + uid, "lat=30.36", "long=113.45", "{\"result\":1}" }) {
			assertTrue(sent.get(0), sent.get(0).contains(part));
		}

		Ui.tap(a, R.id.tv_travel);
		Ui.started(a, AppointmentActivity.class);
		Ui.tap(a, R.id.tv_get_guide);
		Ui.started(a, NewOrdersActivity.class);
	}

	@Test
	public void failedFixSaysSoAndLeavesTheCityButtonAlone() throws Exception {
		user("1");
		MainActivity a = Ui.open(MainActivity.class, null);
		// With no fix set, the marker and the stored address say 定位失败, the city button stays empty
		// and currentCity stays null.
		assertTrue(TestServer.idleUntil(() -> "定位失败".equals(marker(a))));
		assertEquals("定位失败", PPApplication.getInstance().cuurentAddres);
		assertEquals("", Ui.text(a, R.id.tv_left));
		assertNull(PPApplication.getInstance().currentCity);
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		user("1");
		MainActivity a = Ui.open(MainActivity.class, null);
		// The first back press only shows a toast. The second finishes the screen and leaves push
		// stopped, as JPushInterface reports.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(JPushInterface.isPushStopped(a));
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertTrue(JPushInterface.isPushStopped(a));
	}
}
