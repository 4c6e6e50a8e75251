/*
 * Checks the secondary features of the Me and settings screens: help topics and texts, the tips
 * images, feedback, the update prompt, clearing the image cache, and message-reminder switches
 * that persist across openings. settings() logs in a fresh tourist and opens SettingActivity from
 * the Me screen. dialog() waits for the custom dialogs these screens show asynchronously. Help
 * texts are compared with the server's own answers. One check swaps a static URL to get a reply
 * without the expected list, and restores the URL afterwards.
 */
package com.taldavo.travel.activity;

import static com.taldavo.travel.activity.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.OkHttpClient;
import com.taldavo.travel.R;
import com.taldavo.travel.TestServer;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.OkHttpClientManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Settings, help and its texts, feedback, update, cache and message reminders. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	private SettingActivity settings() throws Exception {
		String phone = user("1");
		login(phone);
		MyTravelActivity me = open(MyTravelActivity.class, null);
		tap(me, R.id.tv_setting);
		return open(SettingActivity.class, started(me, SettingActivity.class));
	}

	/**
	 * The custom layout is filled in after the dialog shows, so this waits until the latest dialog
	 * is showing and has its button bar, then returns it.
	 */
	private static Dialog dialog() {
		assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout) != null));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void helpTermsAndTips() throws Exception {
		MyTravelActivity me = open(MyTravelActivity.class, null);
		tap(me, R.id.tv_help);
		WebActivity help = open(WebActivity.class, started(me, WebActivity.class));
		JSONObject first = call("help", "type", "1").getJSONArray("data").getJSONObject(0);
		ListView lv = help.findViewById(R.id.lv_item);
		reloaded(lv, null);
		// Clicking the first help topic must open TextActivity with that topic's title and content
		// as extras, matching the server's first entry.
		lv.performItemClick(rowView(lv, 0), 0, 0);
		Intent text = started(help, TextActivity.class);
		assertEquals(first.getString("title"), text.getStringExtra("title"));
		assertEquals(first.getString("content"), text.getStringExtra("text"));

		// a help reply without its list leaves the list empty
		String helpUrl = HttpUrl.HELP;
		// This reply lacks the "data" array the help screen reads, so the screen must leave its
		// list without an adapter.
		HttpUrl.HELP = HttpUrl.SERVER + "preg_phone";
		try {
			tap(me, R.id.tv_help);
			WebActivity none = open(WebActivity.class, started(me, WebActivity.class));
			OkHttpClient client = ReflectionHelpers.getField(OkHttpClientManager.getInstance(), "mOkHttpClient");
			// The test waits for OkHttp to finish the call, then drains the main looper so the
			// callback has run before the list is checked.
			assertTrue(TestServer.idleUntil(() -> client.getDispatcher().getRunningCallCount() == 0));
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(((ListView) none.findViewById(R.id.lv_item)).getAdapter());
		} finally {
			HttpUrl.HELP = helpUrl;
		}

		SettingActivity s = settings();
		tap(s, R.id.tv_2);
		WebActivity terms = open(WebActivity.class, started(s, WebActivity.class));
		String expected = call("help", "type", "2").getJSONObject("data").getString("help");
		assertTrue(TestServer.idleUntil(() -> text(terms, R.id.tv_content).equals(expected)));
		// The terms page shows the server's text and hides the list that help topics use.
		assertEquals(View.GONE, terms.findViewById(R.id.lv_item).getVisibility());

		tap(s, R.id.tv_1);
		ImageActivity tips = open(ImageActivity.class, started(s, ImageActivity.class));
		assertEquals("tourist tips", 6, ((LinearLayout) tips.findViewById(R.id.layout_img)).getChildCount());
	}

	@Test
	public void feedbackUpdateAndCache() throws Exception {
		SettingActivity s = settings();
		tap(s, R.id.tv_3);
		ReturnActivity feedback = open(ReturnActivity.class, started(s, ReturnActivity.class));
		// Input made only of spaces counts as empty.
		type(feedback, R.id.et_content, "  ");
		tap(feedback, R.id.btn_commit);
		toast("请输入内容");
		type(feedback, R.id.et_content, "希望多些景点介绍");
		tap(feedback, R.id.btn_commit);
		toast("反馈成功");
		waitFinished(feedback);

		tap(s, R.id.tv_4);
		Dialog update = dialog();
		assertEquals("发现新版本", ((TextView) update.findViewById(R.id.titleTextView)).getText().toString());
		alert("取消");

		// A 2048-byte file in the cache directory is reported as 2048 / 1024 = 2.00KB. Clearing
		// deletes the file but keeps the directory.
		File cache = StorageUtils.getOwnCacheDirectory(s, "PPTravel/Cache");
		File img = new File(cache, "img");
		try (FileOutputStream out = new FileOutputStream(img)) {
			out.write(new byte[2048]);
		}
		tap(s, R.id.tv_5);
		Dialog clear = dialog();
		assertEquals("缓存大小2.00KB", ((TextView) clear.findViewById(R.id.messageTextView)).getText().toString());
		alert("确认");
		toast("删除成功");
		assertFalse(img.exists());
		assertTrue(cache.exists());
	}

	@Test
	public void remindersKeptAndPushStopped() throws Exception {
		SettingActivity s = settings();
		tap(s, R.id.tv_7);
		Intent intent = started(s, NewMessageRemindActivity.class);
		NewMessageRemindActivity remind = open(NewMessageRemindActivity.class, intent);
		((CheckBox) remind.findViewById(R.id.cb_voice)).setChecked(false);
		((CheckBox) remind.findViewById(R.id.cb_new_message)).setChecked(false);
		// Turning new-message reminders off stops push and hides the voice row.
		assertTrue(JPushInterface.isPushStopped(remind));
		assertEquals(View.GONE, remind.findViewById(R.id.layout_voice).getVisibility());

		// Reopening with the same intent rereads the saved settings: the switch is still off and
		// the project row is hidden. Turning it back on resumes push and shows the vibrate row.
		remind = open(NewMessageRemindActivity.class, intent);
		CheckBox message = remind.findViewById(R.id.cb_new_message);
		assertFalse(message.isChecked());
		assertEquals(View.GONE, remind.findViewById(R.id.tv_remind_project).getVisibility());
		message.setChecked(true);
		assertFalse(JPushInterface.isPushStopped(remind));
		assertEquals(View.VISIBLE, remind.findViewById(R.id.layout_vibrate).getVisibility());

		remind = open(NewMessageRemindActivity.class, intent);
		// The voice switch stays off from the first opening, while vibrate keeps its default on.
		assertFalse(((CheckBox) remind.findViewById(R.id.cb_voice)).isChecked());
		assertTrue(((CheckBox) remind.findViewById(R.id.cb_vibrate)).isChecked());
		tap(remind, R.id.tv_remind_project);
		Intent project = started(remind, RemindProjectActivity.class);
		((CheckBox) open(RemindProjectActivity.class, project).findViewById(R.id.cb_order)).setChecked(false);
		// Reopening shows the order switch saved off and the comment switch still on.
		RemindProjectActivity again = open(RemindProjectActivity.class, project);
		assertFalse(((CheckBox) again.findViewById(R.id.cb_order)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_comment)).isChecked());
	}
}
