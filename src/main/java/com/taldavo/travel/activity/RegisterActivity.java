/*
 * Registers a phone account, verified by an SMS code, for the user type given in the intent extra
 * "type". Tapping the code button validates the phone and asks the server whether the account
 * exists. Only if it does not, a 60-second countdown starts and a code is requested, and the value
 * PPApi.getCode returns is kept in code. Every text edit reruns checkInput, which enables the
 * register button only when phone, code and passwords all pass. On success the phone is saved as
 * "user_account", type 2 continues to GuideRegisterActivity, and this screen and
 * RegisterMainActivity.activity both finish.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.activity.guide.GuideRegisterActivity;
import com.taldavo.travel.api.PPApi;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.SharedPreferencesUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 * 
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
	private EditText et_phone, et_code, et_password, et_password_agin;
	private TextView tv_title, tv_get_code, tv_hint, tv_top;
	private Button btn_register;
	/**
	 * checkInput compares the typed code with this value, so while it is null no input matches and
	 * the register button stays disabled.
	 */
	private String code;
	/**
	 * Zero when the extra is absent; 1 and 2 change the top text, 2 also shows the guide count and
	 * opens GuideRegisterActivity after success, and the value is sent as "tags".
	 */
	private int type;
	/**
	 * Seconds left, decremented on the timer thread and read by the handler when it redraws the
	 * label.
	 */
	private int countdown;
	private TextView tv_guide_number;
	private LinearLayout layout_guide;
	/**
	 * Timer ticks run off the main thread, so they post what 0 (show seconds left) or 1 (restore
	 * the label and make it clickable) here. Because the handler is created with the activity, it
	 * handles both on the main thread.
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

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void getIntentData() {
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	public void initView() {
		tv_guide_number=(TextView)findViewById(R.id.tv_guide_number);
		layout_guide=(LinearLayout)findViewById(R.id.layout_guide);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("注册");
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		String start = "<font color=\"#D0D0D0\">点击开始，即表示同意</font>";
		String end = "<font color=\"#FF8332\">《法律声明及隐私政策》</font>";
		tv_hint.setText(Html.fromHtml(start + end));
		tv_top = (TextView) findViewById(R.id.tv_top);
		// Any other type keeps the layout's default top text and leaves the guide section hidden.
		if (type == 1) {
			tv_top.setText("为方便导游联系您 ，请验证手机");
		} else if (type == 2) {
			tv_top.setText("为方便游客联系您 ，请验证手机");
			layout_guide.setVisibility(View.VISIBLE);
			getGuideNum();
		}
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_register = (Button) findViewById(R.id.btn_register);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_agin = (EditText) findViewById(R.id.et_password_agin);
	}

	/**
	 * Fills tv_guide_number with the response's "data" string; errors and parse failures leave it
	 * unchanged.
	 */
	private void getGuideNum() {
		OkHttpClientManager.getAsyn(HttpUrl.GUIDENUM, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					tv_guide_number.setText(json.optString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initLinstener() {
		back();
		tv_get_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		// All four inputs share one watcher, so any edit re-evaluates whether registration is
		// allowed.
		et_phone.addTextChangedListener(this);
		et_code.addTextChangedListener(this);
		et_password.addTextChangedListener(this);
		et_password_agin.addTextChangedListener(this);
		findViewById(R.id.tv_hint).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			String phoneNum = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				MyToast.showToastShort(this, "请输入手机号");
				return;
			}
			if (phoneNum.length() != 11) {
				MyToast.showToastShort(this, "请输入正确的手机号");
				return;
			}
			if (NetUtils.isConnectedMsg(this)) {
				checkAccount(phoneNum);
			}

			break;
		case R.id.btn_register:
			// The button is enabled only after checkInput passes, so register uses the field
			// values without checking them again.
			if (NetUtils.isConnectedMsg(this)) {
				register();
			}
			break;
		case R.id.tv_hint:
			Intent intent = new Intent(this, TextActivity.class);
			intent.putExtra("title", "服务协议");
			intent.putExtra("text", "register");
			startActivity(intent);
			break;
		}
	}

	private void register() {
		register(et_password.getText().toString().trim(),et_phone.getText().toString().trim());
	}

	/**
	 * A loading dialog stays up until onFilish dismisses it. Success requires "return" to equal
	 * "OK"; any other value or a parse failure shows the failure toast.
	 */
	private void register(final String pwd, final String phone) {
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("tags", type+"");
		params.put("code", et_code.getText().toString().trim());
		OkHttpClientManager.inputAsyn(getSelf(),
				HttpUrl.REGISTER, new OkHttpClientManager.ResultCallback<String>() {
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
					public void onResponse(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.optString("return").equals("OK")) {
								MyToast.showToastShort(RegisterActivity.this, "注册成功");
								SharedPreferencesUtil.putString("user_account", phone);
								registerFilish();
							} else {
								MyToast.showToastShort(RegisterActivity.this, "注册失败");
							}
						} catch (Exception e) {
							MyToast.showToastShort(RegisterActivity.this, "注册失败");
							e.printStackTrace();
						}
					}
				}, params);
	}

	protected void registerFilish() {
		if(type==2){
			startActivity(new Intent(getSelf(), GuideRegisterActivity.class));
		}
		RegisterMainActivity.activity.finish();
		finish();
	}

	private void countDown() {
		// With a 1000 ms delay and period, the ticks at 1 s through 60 s count 60 down to 0 and
		// post 0 each time. The tick at about 61 s finds 0, cancels the timer and posts 1 to
		// re-enable the button.
		countdown = 60;
		tv_get_code.setClickable(false);
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (countdown > 0) {
					countdown--;
					// handler更新控件，发送消息更新控件
					handler.sendEmptyMessage(0);
				} else {
					// 倒计时结束，取消计时器
					timer.cancel();
					// handler更新控件，发送消息更新控件
					handler.sendEmptyMessage(1);
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	private void checkAccount(String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		OkHttpClientManager.inputAsyn(this, HttpUrl.CHECKACCOUNT, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A result of 1 means the phone is already registered. Any other value,
					// including a missing key, which optInt reads as 0, starts the countdown and
					// sends a code.
					int ret = json.optInt("result");
					if (ret != 1) {
						countDown();
						// Takes the field's current text, not the phone passed into checkAccount.
						getCode(et_phone.getText().toString().trim());
					} else
						MyToast.showToastShort(getSelf(), "账号已存在");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, params);
	}

	private void getCode(String phone) {
		// The return value is stored as code right away; the callback only shows a toast.
		code = PPApi.getCode(phone, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String result) {
				MyToast.showToastShort(getSelf(), "验证码发送成功");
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
		// The button is disabled first so that any failed check leaves it off. For example, an
		// 11-character phone, a code equal to code, and passwords "abcd"/"abcd" enable it, while
		// "abc" or two different passwords keep it disabled.
		btn_register.setEnabled(false);
		String codeStr = et_code.getText().toString().trim();
		String pwd1 = et_password.getText().toString().trim();
		String pwd2 = et_password_agin.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			if (!TextUtils.isEmpty(codeStr) && codeStr.equals(code)) {
				if (!TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2) && pwd1.length() >= 4&&pwd2.length() >= 4 && pwd1.equals(pwd2))
					btn_register.setEnabled(true);
			}
		}
	}
}
