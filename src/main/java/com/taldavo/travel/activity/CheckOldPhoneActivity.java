/*
 * Confirms the user's current phone number with a texted code before opening the screen that
 * changes it. Tapping the code link asks PPApi to send a code to the stored phone and keeps the
 * value that getCode returns. Tapping commit compares that value with what the user typed. Only on
 * a match does it open UpdateMoblieActivity with the entered code and close this screen.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.api.PPApi;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

public class CheckOldPhoneActivity extends BaseActivity {
	private TextView tv_get_code, tv_title;
	private EditText et_code;
	private Button btn_commit;
	/**
	 * Value returned by PPApi.getCode for the latest request. It is null until the code link is
	 * tapped and is replaced by each new request.
	 */
	private String code;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_check_old_phone);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改手机");
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void initLinstener() {
		back();
		tv_get_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode(UserManager.getInstance().getPhone());
			}
		});
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// no code requested yet counts as a wrong code
				if (code != null && code.equals(et_code.getText().toString())) {
					startActivity(new Intent(getSelf(),
							UpdateMoblieActivity.class).putExtra("old_code", et_code.getText().toString()));
					finish();
				} else {
					MyToast.showToastShort(getSelf(), "验证码不正确");
				}
			}
		});
	}

	@Override
	public void initData() {
	}

	private void getCode(String mobile) {
		// The code is taken from the call's return value, not from the response, so the commit
		// check can succeed before the send request finishes.
		code = PPApi.getCode(mobile, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("result", response);
				MyToast.showToastShort(getSelf(), "验证码发送成功");
			}

			// Errors are ignored here, so a failed send shows no message.
			@Override
			public void onError(Request request, Exception e) {
			}
		});
	}
}
