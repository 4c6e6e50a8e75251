/*
 * Edits one profile field chosen by the caller. The intent supplies the screen title, the request
 * parameter name, the current value and the local preference key. Tapping the right-hand text
 * posts the edited value under that parameter name, with the user's type and id, to the edit
 * endpoint for the user's type. On an OK reply the value is saved under the preference key and the
 * screen closes.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.SharedPreferencesUtil;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改个人信息
 * 
 *
 */
public class UpdatePersonalInfoActivity extends BaseActivity {

	private TextView tv_right;
	private TextView tv_title;
	private EditText et_info;
	private String param;
	private String value;
	private String title;
	private String type;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_update_personalinfo);
	}

	/**
	 * value fills the edit box, param names the server field and type names the preference key;
	 * getStringExtra leaves a missing extra as null.
	 */
	@Override
	public void getIntentData() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		param = intent.getStringExtra("param");
		value = intent.getStringExtra("value");
		type = intent.getStringExtra("type");

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		et_info = (EditText) findViewById(R.id.et_info);
		tv_right.setText("完成");
		tv_title.setText(title);
		et_info.setText(value);
	}

	@Override
	public void initLinstener() {
		back();
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateInfo();
			}
		});
	}

	@Override
	public void initData() {
	}

	private void updateInfo() {
		String url = HttpUrl.EDIT;

		// Users of type 2 go to CONT_EDIT and all others to EDIT.
		if (UserManager.getInstance().getType() == 2) {
			url = HttpUrl.CONT_EDIT;
		}
		showLoadingDialog();
		Map<String, String> params = new HashMap<>();
		params.put("tag", UserManager.getInstance().getUserType());
		params.put("id", UserManager.getInstance().getUid() + "");
		// The map key is whatever param the caller sent, so this one screen serves any single
		// field the endpoint accepts.
		params.put(param, et_info.getText().toString());
		OkHttpClientManager.inputAsyn(getSelf(), url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
			}

			@Override
			public void onError(Request request, Exception e) {
				MyToast.showNetError(getSelf());
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// The server title is shown for every parsed reply; the local copy under type
					// is written only when return is OK, so a rejected edit leaves the stored
					// value unchanged.
					MyToast.showToastShort(getSelf(), object.optString("title"));
					if (object.optString("return").equals("OK")) {
						SharedPreferencesUtil.putString(type, et_info.getText().toString());
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, params);

	}
}
