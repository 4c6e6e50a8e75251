/*
 * Logs in a new tourist, opens the message screen and checks that each entry starts its screen.
 * The news and platform screens are then opened with the started intent, and their lists are
 * compared with new_info replies fetched directly: type 1 carries a list and a carousel, type 2 a
 * list with title and subhead. The system message screen is only opened, and the mall is only
 * checked as started.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.activity.Ui.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void newsPlatformSystemAndMall() throws Exception {
		String phone = user("1");
		login(phone);
		MessageActivity msg = open(MessageActivity.class, null);

		tap(msg, R.id.layout_news);
		NewsInfoActivity news = open(NewsInfoActivity.class, started(msg, NewsInfoActivity.class));
		JSONObject data = call("new_info", "type", "1").getJSONObject("data");
		ListView lv = news.findViewById(R.id.lv_news_info);
		// Waits for the first reply to be bound before counting rows.
		reloaded(lv, null);
		assertEquals(data.getJSONArray("list").length(), lv.getAdapter().getCount());
		assertEquals(data.getJSONArray("list").getJSONObject(0).getString("title"), text(rowView(lv, 0), R.id.tv_news_title));
		// The banner holds one child per carousel entry in the reply.
		assertEquals(data.getJSONArray("carousel").length(),
				((ViewGroup) news.findViewById(R.id.convenientBanner)).getChildCount());

		tap(msg, R.id.layout_platform_activity);
		PlatformActivity platform = open(PlatformActivity.class, started(msg, PlatformActivity.class));
		JSONObject first = call("new_info", "type", "2").getJSONObject("data").getJSONArray("list").getJSONObject(0);
		ListView pl = platform.findViewById(R.id.lv_platform);
		reloaded(pl, null);
		// Row 0 shows the first entry's title and subhead.
		assertEquals(first.getString("title"), text(rowView(pl, 0), R.id.tv_system_title));
		assertEquals(first.getString("subhead"), text(rowView(pl, 0), R.id.tv_system_content));

		tap(msg, R.id.layout_system);
		open(SystemMessageActivity.class, started(msg, SystemMessageActivity.class));
		tap(msg, R.id.layout_integral_exchange);
		started(msg, IntegralMallActivity.class);
	}
}
