/*
 * Splash screen that logs in with the stored account and password as soon as it is created, then
 * routes the user. A network error, an "error" return or an unparsable reply sends the user to the
 * login screen. Result 3 goes to guide registration and result 2 to login, each with the server's
 * message. Any other result saves the id, type and nickname, fetches the user info and then opens
 * MainActivity. Each branch ends by finishing this activity.
 */
package com.taldavo.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taldavo.travel.R;
import com.taldavo.travel.activity.guide.GuideRegisterActivity;
import com.taldavo.travel.api.PPApi;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.SharedPreferencesUtil;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		autoLogin();
	}

	/**
	 * 自动登录(已登录过的用户)
	 */
	private void autoLogin()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", UserManager.getInstance().getAccount());
		params.put("password", UserManager.getInstance().getPassword());
		OkHttpClientManager.inputAsyn(this, HttpUrl.LOGIN, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				checkLogin(false);
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// optString gives "" when "return" is absent, so a reply without it falls
					// through to the result checks.
					if (json.optString("return").equals("error")) {
						checkLogin(false);
					} else {
						// optInt gives 0 when "result" is missing, so such a reply takes the
						// success branch below.
						if (json.optInt("result") == 3) {
							MyToast.showToastShort(WelcomeActivity.this, json.optString("data"));
							Intent intent = new Intent(WelcomeActivity.this, GuideRegisterActivity.class);
							startActivity(intent);
							finish();
						}
						else if (json.optInt("result") == 2) {
							MyToast.showToastShort(WelcomeActivity.this, json.optString("data"));
							Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}else {
							SharedPreferencesUtil.putInteger("user_id", json.optInt("id"));
							SharedPreferencesUtil.putInteger("user_type", json.optInt("tag"));
							// The nickname comes from "name" when tag is 2 and from "username"
							// otherwise. For example, tag 1 stores "username".
							SharedPreferencesUtil.putString("user_nick", json.optInt("tag") == 2 ? json.optString("name") : json.optString("username"));
							// MainActivity starts only after saveUserInfo has run, so the main
							// screen starts with the fetched user info saved.
							PPApi.getUserInfo(WelcomeActivity.this, new OkHttpClientManager.ResultCallback<String>() {

								@Override
								public void onError(Request request, Exception e) {
									checkLogin(false);
								}

								@Override
								public void onResponse(String response) {
									PPApi.saveUserInfo(response);
									startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
									finish();
								}
							});
						}
					}
				} catch (Exception e) {
					// This catches JSON errors and anything else thrown in the branches above, and
					// falls back to the login screen.
					checkLogin(false);
					e.printStackTrace();
				}
			}
		}, params);
	}
	
	/**
	 * 已登录进入主页，否则进入登录页
	 * 
	 * @param isLogin 是否已登录
	 */
	protected void checkLogin(boolean isLogin) {
		// Within this class it is only called with false. Either way the splash is finished, so it
		// cannot be returned to.
		if (isLogin) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
