/*
 * Collects a cardholder name, a bank picked from a bottom dialog, a card number and a phone
 * number, and submits them as a new bank card for the current user. The bank row and the confirm
 * button both go through one onClick. commit checks the fields in order and stops at the first
 * problem with a toast. On server result 1 it returns RESULT_OK and closes the screen.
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
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.BottomChoiceDialog;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_bank;
	private EditText et_name, et_card_no, et_phone;
	/**
	 * Set only when the bank dialog is confirmed, so an empty value means no bank has been chosen
	 * yet.
	 */
	private String bankName;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_add_bank);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加银行卡");
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		et_name = (EditText) findViewById(R.id.et_name);
		et_card_no = (EditText) findViewById(R.id.et_card_no);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.layout_bank).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bank://选择银行
			// The choices come from the banks string array; cancelling keeps any earlier choice.
			new BottomChoiceDialog().ShowDialog(this, "选择银行", getResources().getStringArray(R.array.banks),
					new BottomChoiceDialog.OnBottomViewClickListener() {

						@Override
						public void confirm(String str) {
							bankName = str;
							tv_bank.setText(str);
						}

						@Override
						public void cancel() {
						}
					});
			break;
		case R.id.btn_sure:
			commit();
			break;
		}
	}

	private void commit() {
		String name = et_name.getText().toString().trim();
		String cardNo = et_card_no.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			MyToast.showToastShort(this, "请输入持卡人姓名");
			return;
		}
		if (TextUtils.isEmpty(bankName)) {
			MyToast.showToastShort(this, "请选择银行");
			return;
		}
		if (TextUtils.isEmpty(cardNo)) {
			MyToast.showToastShort(this, "请输入银行卡号");
			return;
		}
		// Only the length is checked, which must be exactly 11 characters; the card number only
		// has to be non-empty.
		if (phone.length() != 11) {
			MyToast.showToastShort(this, "请输入正确手机号");
			return;
		}
		if (!NetUtils.isConnectedMsg(this)) {
			return;
		}
		// This dialog is closed in onFilish.
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserManager.getInstance().getUid() + "");
		params.put("name", name);
		params.put("bank_name", bankName);
		params.put("bank_card", cardNo);
		params.put("phone", phone);
		OkHttpClientManager.inputAsyn(this, HttpUrl.ADDBANKCARD, new OkHttpClientManager.ResultCallback<String>() {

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
					// Any result other than 1, including a missing field read as 0, shows the
					// failure toast and keeps the form open.
					if (object.optInt("result") == 1) {
						MyToast.showToastShort(getSelf(), "添加成功");
						// RESULT_OK tells a caller that started this screen for a result that a
						// card was added; BankCardListActivity opens it with a plain startActivity
						// and instead reloads in onResume.
						setResult(RESULT_OK);
						finish();
					} else {
						MyToast.showToastShort(getSelf(), "添加失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, params);
	}
}
