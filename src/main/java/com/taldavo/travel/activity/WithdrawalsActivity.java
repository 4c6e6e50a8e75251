/*
 * Form for requesting a withdrawal. It shows the available balance and lets the user pick a bank
 * card through BankCardListActivity, which returns the card to onActivityResult. On confirm,
 * commit checks the weekday, the amount and the chosen card in that order, then posts to the
 * withdraw endpoint. The bank field is the only state shared between the card picker and commit.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.model.Bank;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_title;
	/**
	 * Null until a card comes back from the picker, and commit refuses to submit while it is null.
	 */
	private Bank bank;
	private EditText et_money;
	private TextView tv_balance;
	private TextView tv_bank;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_withdrawals);

	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提现");
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		// The balance is read once when the views are set up and is not refreshed while the screen
		// is open.
		tv_balance.setText("可提现余额:"+UserManager.getInstance().getAmount());
		et_money = (EditText) findViewById(R.id.et_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.btn_sure).setOnClickListener(this);
		findViewById(R.id.layout_bank).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_sure: //确定
			commit();
			break;
		case R.id.layout_bank:
			// Request code 1, although onActivityResult checks only the result code, not the
			// request code.
			startActivityForResult(new Intent(this, BankCardListActivity.class).putExtra("isNeedBack", true), 1);
			break;
		}
	}

	/**
	 * 提交
	 */
	private void commit() {
		// 仅允许周二提交提现申请
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// The check uses the device clock and its default time zone.
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		// This runs before any input check, so on other days nothing else is validated or sent.
		if (Calendar.TUESDAY != weekday) {
			MyToast.showToastShort(getSelf(), "请于周二提交提现申请");
			return;
		}
		String money = et_money.getText().toString();
		if (TextUtils.isEmpty(money)) {
			MyToast.showToastShort(this, "提现金额不能为空");
		} else {
			try {
				// The amount must parse as a positive int. "12.5", "abc" and values beyond the int
				// range throw, and "0" or "-3" fail the check. The raw text is what gets sent, so
				// "007" passes as 7 but is posted as "007".
				int num = Integer.parseInt(money);
				if (num <= 0) {
					MyToast.showToastShort(this, "请输入正确的金额");
					return;
				}
			} catch (Exception e) {
				MyToast.showToastShort(this, "请输入正确的金额");
				return;
			}
			if (bank == null) 
				MyToast.showToastShort(this, "请选择提现银行");
			else {
				Map<String, String> params = new HashMap<>();
				// The uid and type are concatenated with "" so they can go into the string map.
				params.put("uid", UserManager.getInstance().getUid()+"");
				params.put("tags", UserManager.getInstance().getType()+"");
				params.put("money", money);
				params.put("bank_id", bank.id + "");
				OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.WITHDRAW, new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						MyToast.showNetError(getSelf());
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int result = jsonObject.optInt("result");
							// Result 1 means success and closes the form. Result 2 means the
							// balance is too low. Any other code is a generic failure, and in
							// those cases the form stays open for another try.
							if (result == 1) {
								MyToast.showToastShort(getSelf(), "申请提现成功");
								finish();
							} else if (result == 2) {
								MyToast.showToastShort(getSelf(), "余额不足");
							} else {
								MyToast.showToastShort(getSelf(), "申请提现失败");
							}
						} catch (JSONException e) {
							// An unparsable reply is only logged, and the user sees no message.
							e.printStackTrace();
						}
					}
				}, params);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so cancelling the picker keeps any earlier card.
		if (resultCode == RESULT_OK) {
			try {
				bank = (Bank)data.getSerializableExtra("bankcard");
				// The label shows the bank name and the card's last four characters, for example
				// card "1234567890" gives "(尾号7890)". A missing extra or a card shorter than four
				// characters throws into the empty catch. In the short-card case bank is already
				// set but the label is unchanged.
				tv_bank.setText(bank.bank_name + "(尾号" + bank.bank_card.substring(bank.bank_card.length() - 4, 
						bank.bank_card.length()) + ")");
			} catch (Exception e) {}
		}
	}
}
