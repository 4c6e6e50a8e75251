/*
 * A feedback form. commit sends the trimmed text, the user's uid and the user type to FEED_BACK.
 * It closes the screen only when the reply's result is 1.
 */
package com.taldavo.travel.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnActivity extends BaseActivity {
	TextView tv_title;
	EditText et_content;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_return);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {

	}

	public void commit(View v) {
		// Trimming first means input made only of spaces counts as empty, and no request is sent.
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			MyToast.showToastShort(this, "请输入内容");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", UserManager.getInstance().getUid()+"");
			params.put("content", content);
			params.put("tags", UserManager.getInstance().getUserType());
			// No loading dialog is shown, and each tap with non-empty text sends its own request.
			OkHttpClientManager.inputAsyn(this, HttpUrl.FEED_BACK, new OkHttpClientManager.ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					MyToast.showNetError(getSelf());
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only result == 1 closes the screen. Other results show a failure toast
						// and keep the text for another try; malformed JSON is only logged.
						if (jsonObject.optInt("result") == 1) {
							MyToast.showToastShort(getSelf(), "反馈成功");
							finish();
						} else {
							MyToast.showToastShort(getSelf(), "反馈失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, params);
		}
	}
}
