/*
 * Wallet screen showing the user's balance and points, with links to balance, exchange,
 * withdrawal, bank card and coupon screens. Each onResume fetches fresh user info through
 * PPApi.getUserInfo and stores it with PPApi.saveUserInfo. It then fills both labels from
 * UserManager, so the figures refresh after returning from any of those screens.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.api.PPApi;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

/**我的钱包*/
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_title,tv_balance,tv_integral;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_wallet);
    }

    @Override
    public void getIntentData() {

    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的钱包");
        tv_balance = (TextView)findViewById(R.id.tv_balance);
        tv_integral = (TextView)findViewById(R.id.tv_integral);
    }

    @Override
    public void initLinstener() {
        back();
        findViewById(R.id.layout_account_balance).setOnClickListener(this);
        findViewById(R.id.layout_exchange).setOnClickListener(this);
        findViewById(R.id.tv_withdrawals).setOnClickListener(this);
        findViewById(R.id.tv_my_bank).setOnClickListener(this);
        findViewById(R.id.layout_discount).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume rather than in initData so the labels follow whatever changed
        // while another screen was in front.
        getData();
    }

    private void getData(){
        PPApi.getUserInfo(this, new OkHttpClientManager.ResultCallback<String>() {
            // Errors are ignored: the labels keep whatever they showed before, which on first open
            // is the layout's own text.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // Must come before the two reads below, which take their values from UserManager;
                // reading first would show the previous figures.
                PPApi.saveUserInfo(response);
                // The amount is prefixed with the currency sign, e.g. an amount of 12.5 shows as
                // ￥12.5.
                tv_balance.setText("￥"+ UserManager.getInstance().getAmount());
                // Concatenating with "" turns the value into text so setText gets a string.
                tv_integral.setText(UserManager.getInstance().getIntegral()+"");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_account_balance:
                startActivity(new Intent(this, AccountBalanceActivity.class));
                break;
            case R.id.layout_exchange:
                startActivity(new Intent(this, ExchangeActivity.class));
                break;
            case R.id.tv_withdrawals://提现
                startActivity(new Intent(this,WithdrawalsActivity.class));
                break;
            case R.id.tv_my_bank://银行卡
                startActivity(new Intent(this,BankCardListActivity.class));
                break;
            case R.id.layout_discount:
                startActivity(new Intent(this, CouponsActivity.class));

                break;
        }

    }
}
