/*
 * Shows the user's balance and lets them top it up through Alipay or WeChat. The balance shown
 * first comes from the cached user info; getBalance then reloads the info, saves it and redraws
 * the balance. recharge checks the amount, the payment method and the connection, then starts the
 * payment. Only a successful Alipay result calls afterPay, which reports the top-up to the server
 * and reloads the balance when the server answers 1.
 */
package com.taldavo.travel.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.alipay.AlipayUtils;
import com.taldavo.travel.alipay.PayLinstener;
import com.taldavo.travel.api.PPApi;
import com.taldavo.travel.utils.CommonUtils;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.wxpay.WeixinUtils;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户余额: 余额和充值
 */
public class AccountBalanceActivity extends BaseActivity {

	private TextView tv_title, tv_balance;
	private EditText et_money;
	private RadioGroup rb_1;
	/**
	 * Stays -1 until a method is picked; the radio listener sets 0 for Alipay and 1 for WeChat.
	 */
	private int currentIndex = -1;
	private String money;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_account_balance);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("账户余额");
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_balance.setText("￥" + UserManager.getInstance().getAmount());
		et_money = (EditText) findViewById(R.id.et_money);
		rb_1 = (RadioGroup) findViewById(R.id.rb_1);
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		// When WeChat is not installed its option is hidden, so it cannot be picked and
		// currentIndex cannot become 1.
		if (!api.isWXAppInstalled()) {
			findViewById(R.id.radio_wx).setVisibility(View.GONE);
		}
	}

	@Override
	public void initLinstener() {
		back();
		rb_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_alipay:
					currentIndex = 0;
					break;
				case R.id.radio_wx:
					currentIndex = 1;
					break;
				}
			}
		});
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recharge();
			}
		});
	}

	@Override
	public void initData() {
		getBalance();
	}

	private void getBalance() {
		PPApi.getUserInfo(this, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				PPApi.saveUserInfo(response);
				tv_balance.setText("￥" + UserManager.getInstance().getAmount());
			}
		});
	}

	private void recharge() {
		// Stored in a field because afterPay sends this same amount once the asynchronous payment
		// returns; an empty result means checkMoney rejected the input.
		money = CommonUtils.checkMoney(this, et_money.getText().toString().trim());
		if (TextUtils.isEmpty(money)) {
			return;
		}
		if (currentIndex == -1) {
			MyToast.showToastShort(this, "请选择支付方式");
			return;
		}
		if (!NetUtils.isConnectedMsg(this)) {
			return;
		}
		if (currentIndex == 0) {
			new AlipayUtils(this).pay("账户充值", "账户充值", money, new PayLinstener() {

				@Override
				public void startPay() {
				}

				@Override
				public void endPay(int result) {
					// Alipay result codes: 0 failed, 1 succeeded, 2 still being confirmed; only 1
					// goes on to record the recharge.
					switch (result) {
					case 0:
						MyToast.showToastShort(getSelf(), "支付失败");
						break;
					case 1:
						MyToast.showToastShort(getSelf(), "支付成功");
						afterPay();
						break;
					case 2:
						MyToast.showToastShort(getSelf(), "支付结果确认中");
						break;
					}
				}
			});
		} else {
			// The order number is the uid followed by the current time in milliseconds; for
			// example, uid 12 at time 1000 gives "121000".
			new WeixinUtils(this).pay(this, Float.parseFloat(money),
					UserManager.getInstance().getUid() + "" + System.currentTimeMillis(), "");
		}
	}

	/**
	 * 支付完成后确认充值(type 1), 再刷新余额
	 */
	private void afterPay() {
		showLoadingDialog();
		// Sends the user's id, name and phone, the amount kept from recharge, and type 1.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserManager.getInstance().getUid() + "");
		params.put("uname", UserManager.getInstance().getUserName());
		params.put("uphone", UserManager.getInstance().getPhone());
		params.put("money", money);
		params.put("type", "1");
		OkHttpClientManager.inputAsyn(this, HttpUrl.TO_RECHARGE, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onFilish() {
				// The loading dialog is closed only here; neither onError nor onResponse touches
				// it.
				super.onFilish();
				dismissLoadingDialog();
			}

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				try {
					// Only a data value of 1 counts as success; a missing field reads as 0 through
					// optInt and is treated as failure.
					if (new JSONObject(response).optInt("data") == 1) {
						MyToast.showToastShort(getSelf(), "充值成功");
						et_money.setText("");
						// The input is cleared and the balance is fetched again from the server
						// rather than worked out locally.
						getBalance();
					} else {
						MyToast.showToastShort(getSelf(), "充值失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, params);
	}
}
