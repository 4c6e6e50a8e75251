/*
 * Changes the account password. All three fields are watched, and every edit re-runs checkData,
 * which enables the update button only when every field is filled and the two new entries match.
 * update posts the old and new passwords with the user's type, id and phone. On an OK reply it
 * stores the new password locally and finishes.
 */
package com.taldavo.travel.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.SharedPreferencesUtil;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 *
 */
public class UpdatePasswordActivity extends BaseActivity implements TextWatcher {

	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_new_pwd2;
	private TextView tv_title;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_update_pasword);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd2 = (EditText) findViewById(R.id.et_new_pwd2);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
	}

	@Override
	public void initLinstener() {
		back();
		et_old_pwd.addTextChangedListener(this);
		et_new_pwd.addTextChangedListener(this);
		et_new_pwd2.addTextChangedListener(this);
	}

	@Override
	public void initData() {

	}

	/**
	 * The button is disabled first so every early return leaves it off. The old password is tested
	 * untrimmed and the new ones trimmed, so spaces alone count as an old password but not as a
	 * new one.
	 */
	private void checkData() {
		findViewById(R.id.btn_update).setEnabled(false);
		if (TextUtils.isEmpty(et_old_pwd.getText().toString())) {
			return;
		}
		if (TextUtils.isEmpty(et_new_pwd.getText().toString().trim())) {
			return;
		}
		if (TextUtils.isEmpty(et_new_pwd2.getText().toString().trim())) {
			return;
		}
		// The comparison is after trimming, so "abc" and "abc " count as a match.
		if (et_new_pwd2.getText().toString().trim().equals(et_new_pwd.getText().toString().trim())) {
			findViewById(R.id.btn_update).setEnabled(true);
		}
	}

	/**
	 * Posts the raw field text, not the trimmed text checkData compared, and the old password goes
	 * under the pay_password key.
	 */
	public void update(View v) {
		if (NetUtils.isConnectedMsg(this)) {
			showLoadingDialog();
			Map<String, String> params = new HashMap<>();
			params.put("tag", UserManager.getInstance().getUserType());
			params.put("id", UserManager.getInstance().getUid() + "");
			params.put("pay_password", et_old_pwd.getText().toString());
			params.put("password", et_new_pwd.getText().toString());
			params.put("phone", UserManager.getInstance().getPhone());
			OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.PASS_EDIT, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onFilish() {
					super.onFilish();
					dismissLoadingDialog();
				}

				@Override
				public void onError(Request request, Exception e) {

				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject object = new JSONObject(response);
						// On OK the new password is saved under user_password and finish is
						// called; the title toast still runs after that, on success and failure
						// alike.
						if (object.optString("return").equals("OK")) {
							String newPwd = et_new_pwd.getText().toString();
							SharedPreferencesUtil.putString("user_password", newPwd);
							finish();
						}
						MyToast.showToastShort(UpdatePasswordActivity.this, object.optString("title"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, params);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		checkData();
	}
}
