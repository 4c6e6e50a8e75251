/*
 * Shows the user's point balance and point history, and links to the rules, the points mall and
 * the exchange records. The balance comes from UserManager on each onResume. The history is
 * fetched once in initData from USER_LOG, using the same uid and user type request as
 * ExchangeActivity. onClick opens the other screens by view id.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.ExchangeAdapter;
import com.taldavo.travel.model.Interal;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的积分
 * 
 *
 */
public class IntegralActivity extends BaseActivity implements View.OnClickListener {

	TextView tv_integral, tv_title;
	private ListView lv_exchange;
	private ExchangeAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_integral);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的积分");
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		lv_exchange = (ListView) findViewById(R.id.lv_exchange);
	}

	@Override
	protected void onResume() {
		// Reading the balance here rather than once in initView refreshes it each time the user
		// comes back, for example from the mall. It needs tv_integral already found by initView.
		super.onResume();
		tv_integral.setText("积分\n\n" + UserManager.getInstance().getIntegral());
	}

	@Override
	public void initLinstener() {
		findViewById(R.id.tv_exchange).setOnClickListener(this);
		findViewById(R.id.tv_integral_mall).setOnClickListener(this);
		findViewById(R.id.tv_rule).setOnClickListener(this);
		back();
	}

	@Override
	public void initData() {

		if (NetUtils.isConnectedMsg(this)) {
			showLoadingDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", UserManager.getInstance().getUid() + "");
			params.put("tags", UserManager.getInstance().getUserType());
			OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.USER_LOG,
					new OkHttpClientManager.ResultCallback<String>() {

						// Errors produce no message and leave the list empty.
						@Override
						public void onError(Request request, Exception e) {
						}

						@Override
						public void onFilish() {
							super.onFilish();
							dismissLoadingDialog();
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Only result 1 fills the list. The data field is a JSON string of
								// Interal records, which Gson parses with a TypeToken to keep the
								// element type.
								if (jsonObject.optInt("result") == 1) {
									Gson gson = new Gson();
									Type type = new TypeToken<List<Interal>>() {
									}.getType();
									List<Interal> list = gson.fromJson(
											jsonObject.optString("data"), type);
									adapter = new ExchangeAdapter(getSelf(),
											list);
									lv_exchange.setAdapter(adapter);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rule:
			// TextActivity receives only a title extra here, which is the rules heading.
			Intent intent = new Intent(this, TextActivity.class);
			intent.putExtra("title", "积分规则");
			startActivity(intent);
			break;
		case R.id.tv_integral_mall:
			startActivity(new Intent(this, IntegralMallActivity.class));
			break;
		case R.id.tv_exchange:
			// Opens the exchange record list, which loads its own data.
			startActivity(new Intent(this, ExchangeStoreActivity.class));
			break;
		default:
			break;
		}
	}
}
