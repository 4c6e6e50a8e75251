/*
 * Lets the user change the account phone number. A verification code is requested for an 11-digit
 * number only after the server reports that number unregistered, and a 60-second countdown locks
 * the request link. The value returned by the code request is kept in code, and every text change
 * re-runs checkInput, which enables commit only when the typed code equals it. Commit posts the
 * new phone, the code and the old_code extra from the launching intent to the edit endpoint picked
 * by user type, and on an OK reply it stores the phone and finishes.
 */
package com.taldavo.travel.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.api.PPApi;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.SharedPreferencesUtil;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机
 * 
 *
 */
public class UpdateMoblieActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private TextView tv_title;
	private EditText et_phone;
	private EditText et_code;
	private TextView tv_get_code;
	private Button btn_commit;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_update_moblie);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("新手机");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void initLinstener() {
		back();
		btn_commit.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);

		et_phone.addTextChangedListener(this);
		et_code.addTextChangedListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// Checks run before any network call: an empty or wrong-length number gets a toast, and
		// NetUtils.isConnectedMsg gates the account check.
		switch (v.getId()) {
		case R.id.tv_get_code:
			String phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				MyToast.showToastShort(this, "请输入手机号");
			} else if (phone.length() != 11) {
				MyToast.showToastShort(this, "请输入正确的手机号");
			} else {
				if (NetUtils.isConnectedMsg(this)) {
					checkAccount(phone);
				}
			}
			break;
		case R.id.btn_commit:
			updateInfo();
			break;
		}

	}

	private void updateInfo() {
		// Read without trimming here, so any surrounding spaces are posted and stored as typed.
		final String phone = et_phone.getText().toString();
		String url = HttpUrl.EDIT;

		// Users of type 2 go to CONT_EDIT and all others to EDIT.
		if (UserManager.getInstance().getType() == 2) {
			url = HttpUrl.CONT_EDIT;
		}
		showLoadingDialog();
		Map<String, String> params = new HashMap<>();
		params.put("tag", UserManager.getInstance().getUserType());
		params.put("id", UserManager.getInstance().getUid() + "");
		params.put("phone", phone);
		params.put("code", et_code.getText().toString().trim());
		// getStringExtra gives null when the starting intent lacks old_code, and that null is what
		// goes into the map.
		params.put("old_code", getIntent().getStringExtra("old_code"));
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
					MyToast.showToastShort(getSelf(), object.optString("title"));
					// The server's title is shown whatever the outcome; only a return of OK saves
					// user_tel and closes the screen.
					if (object.optString("return").equals("OK")) {
						SharedPreferencesUtil.putString("user_tel", phone);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, params);

	}

	private void checkAccount(String phone) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		OkHttpClientManager.inputAsyn(this, HttpUrl.CHECKACCOUNT,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int result = object.optInt("result");
							// Any result other than 1, including a missing key read as 0, is
							// treated as unregistered, and the code is requested for the number
							// re-read from the field.
							if (result != 1) {
								countDown();
								getCode(et_phone.getText().toString().trim());
							} else {
								MyToast.showToastShort(getSelf(), "该手机号已被注册");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, params);

	}

	/**
	 * Seconds left. The Timer thread writes it and the main thread reads it through handler.
	 */
	private int countdown;

	/** 获取验证码倒计时 */
	private void countDown() {
		// Starts at 60. The task first fires after one second and then every second, so the label
		// runs 59s down to 0s, and the next tick cancels the timer and restores the link about 61
		// seconds after the start.
		countdown = 60;
		tv_get_code.setClickable(false);
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (countdown > 0) {
					countdown--;
					handler.sendEmptyMessage(0);
				} else {
					timer.cancel();
					handler.sendEmptyMessage(1);
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Moves timer ticks onto the thread that created the activity, so the TextView is touched only
	 * there: what 0 shows the seconds left, and what 1 restores the label and makes it clickable.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				tv_get_code.setText(countdown + "s");
			} else if (msg.what == 1) {
				tv_get_code.setText("验证");
				tv_get_code.setClickable(true);
			}
			return false;
		}
	});
	/**
	 * Holds what PPApi.getCode returned; while it is null, codeStr.equals(code) is false, so
	 * commit stays disabled.
	 */
	private String code;

	private void getCode(String phone) {
		code = PPApi.getCode(phone, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("result", response);
				MyToast.showToastShort(getSelf(), "验证码发送成功");
			}

			@Override
			public void onError(Request request, Exception e) {

			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		checkInput();
	}

	private void checkInput() {
		// Disabled first so any failed check leaves it off; for example, 11 digits plus a code
		// equal to code enables it, while a 10-digit number never does.
		btn_commit.setEnabled(false);
		String codeStr = et_code.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			if (!TextUtils.isEmpty(codeStr)) {
				if (codeStr.equals(code)) {
					btn_commit.setEnabled(true);
				}
			}
		}

	}
}
