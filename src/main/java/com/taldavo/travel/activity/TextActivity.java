/*
 * Reads the title and text from the intent before the views are built. initView then sets the
 * title, and initData either shows the text directly or requests it by type from the help
 * endpoint.
 */
package com.taldavo.travel.activity;

import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文本页：显示传入的文本；"register"为服务协议，没有文本为积分规则，这两种从服务器取
 */
public class TextActivity extends BaseActivity {

	private TextView tv_title, tv_text;
	private String title, text;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_text);
	}

	@Override
	public void getIntentData() {
		title = getIntent().getStringExtra("title");
		text = getIntent().getStringExtra("text");
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		tv_text = (TextView) findViewById(R.id.tv_text);
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {
		// A missing text requests type 5 and "register" requests type 2; any other string is shown
		// unchanged.
		if (text == null) {
			getText("5");
		} else if (text.equals("register")) {
			getText("2");
		} else {
			tv_text.setText(text);
		}
	}

	private void getText(String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.HELP, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				try {
					// The text sits at data.help; a response without a data object leaves the view
					// blank.
					JSONObject json = new JSONObject(response).optJSONObject("data");
					if (json != null) {
						tv_text.setText(json.optString("help"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, params);
	}
}
