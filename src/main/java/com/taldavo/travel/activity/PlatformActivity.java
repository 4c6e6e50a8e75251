/*
 * Fetches the platform activities on creation by calling the news endpoint with type 2. It copies
 * each entry of data.list into a NewsInfo and shows the entries through PlatformAdapter; errors
 * are ignored and the list stays empty.
 */
package com.taldavo.travel.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.PlatformAdapter;
import com.taldavo.travel.model.NewsInfo;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台活动
 */
public class PlatformActivity extends BaseActivity {

	private TextView tv_title;
	private ListView lv_platform;
	private PlatformAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_platform);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("平台活动");
		lv_platform = (ListView) findViewById(R.id.lv_platform);
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {
		Map<String, String> params = new HashMap<>();
		// The endpoint is filtered by type; this screen always asks for 2.
		params.put("type", "2");
		OkHttpClientManager.inputAsyn(this, HttpUrl.NEW_INFO, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.optInt("result") == 1) {
						JSONArray array = object.optJSONObject("data").optJSONArray("list");
						// The entries sit in data.list; if list is missing, no adapter is set.
						if (array != null) {
							List<NewsInfo> list = new ArrayList<NewsInfo>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.optJSONObject(i);
								// Fields are copied one by one; a missing key becomes 0 through
								// optInt or an empty string through optString.
								NewsInfo info = new NewsInfo();
								info.id = item.optInt("id");
								info.cover = item.optString("cover");
								info.creatr_time = item.optString("creatr_time");
								info.subhead = item.optString("subhead");
								info.title = item.optString("title");
								list.add(info);
							}
							// A new adapter replaces the old one each time this response arrives.
							adapter = new PlatformAdapter(getSelf(), list);
							lv_platform.setAdapter(adapter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, params);
	}
}
