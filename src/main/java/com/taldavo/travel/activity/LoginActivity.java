/*
 * Signs a user in with phone and password, and links to registration. A successful login stores
 * the account, password, id, type and nickname in shared preferences, then loads the profile and
 * opens MainActivity. The server's answer is read in a fixed order: a "return" of "error" means
 * wrong credentials, results 2 and 3 carry a message in data, and result 3 sends the user to the
 * guide registration form instead. The loading dialog stays up across both requests and is closed
 * on every exit path.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_right;
	private EditText et_account, et_password;
	private Button btn_login;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("登录");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("注册");
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	@Override
	public void initLinstener() {
		back();
		tv_right.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			startActivity(new Intent(this, RegisterMainActivity.class));
			break;
		case R.id.btn_login:
			String phone = et_account.getText().toString().trim();
			String pwd = et_password.getText().toString().trim();
			// Checks stop at the first failure; the request is sent only when both fields are
			// filled and the device is connected.
			if (TextUtils.isEmpty(phone)) {
				MyToast.showToastShort(this, "请输入手机号");
			} else if (TextUtils.isEmpty(pwd)) {
				MyToast.showToastShort(this, "请输入密码");
			} else if (NetUtils.isConnectedMsg(this)) {
				login(phone, pwd);
			}
			break;
		}
	}

	private void login(final String phone, final String pwd) {
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", pwd);
		OkHttpClientManager.inputAsyn(this, HttpUrl.LOGIN, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				// In this request the dialog is closed by hand in each branch, unlike the profile
				// load, which closes it in onFilish.
				dismissLoadingDialog();
				MyToast.showNetError(getSelf());
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optString("return").equals("error")) {
						dismissLoadingDialog();
						MyToast.showToastShort(getSelf(), "手机号或密码错误");
					} else if (json.optInt("result") == 2) {
						dismissLoadingDialog();
						MyToast.showToastShort(getSelf(), json.optString("data"));
					} else {
						// 导游注册页按保存的账号提交资料，自动登录也用它们
						SharedPreferencesUtil.putString("user_account", phone);
						SharedPreferencesUtil.putString("user_password", pwd);
						// Result 3 keeps the saved account and password but stores no id, then
						// replaces this screen with the guide registration form.
						if (json.optInt("result") == 3) {
							dismissLoadingDialog();
							MyToast.showToastShort(getSelf(), json.optString("data"));
							startActivity(new Intent(getSelf(), GuideRegisterActivity.class));
							finish();
						} else {
							// tag is stored as the user type; for tag 2 the nickname comes from
							// name, and for any other tag from username.
							SharedPreferencesUtil.putInteger("user_id", json.optInt("id"));
							SharedPreferencesUtil.putInteger("user_type", json.optInt("tag"));
							SharedPreferencesUtil.putString("user_nick", json.optInt("tag") == 2 ? json.optString("name") : json.optString("username"));
							// The dialog is still showing here; loadUserInfo closes it.
							loadUserInfo();
						}
					}
				} catch (Exception e) {
					// Any parse failure, such as a body that is not JSON, is reported as a failed
					// login.
					dismissLoadingDialog();
					MyToast.showToastShort(getSelf(), "登录失败");
					e.printStackTrace();
				}
			}
		}, params);
	}

	/**
	 * 取得个人资料后进入主页
	 */
	private void loadUserInfo() {
		PPApi.getUserInfo(this, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
			}

			@Override
			public void onError(Request request, Exception e) {
				// The id, type and password are already saved at this point, but the user stays on
				// the login screen.
				MyToast.showToastShort(getSelf(), "登录失败");
			}

			@Override
			public void onResponse(String response) {
				// The profile is saved before MainActivity starts, and this screen finishes so
				// that back does not return to it.
				PPApi.saveUserInfo(response);
				startActivity(new Intent(getSelf(), MainActivity.class));
				finish();
			}
		});
	}
}
