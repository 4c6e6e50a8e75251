/*
 * Loads the current user's exchange orders and lists them. initData checks connectivity, and
 * getData posts the user type and uid to GOODS_ORDERLIST. The callback turns the JSON array reply
 * into IntegralList.Integral items by hand and gives them to an ExchangeStoreAdapter.
 */
package com.taldavo.travel.activity;

import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.ExchangeStoreAdapter;
import com.taldavo.travel.model.IntegralList;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换记录
 * 
 *
 */
public class ExchangeStoreActivity extends BaseActivity {

	private ListView lv_exchange_store;
	private ExchangeStoreAdapter adapter;
	private TextView tv_title;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_exchange_store);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("兑换记录");
		lv_exchange_store = (ListView) findViewById(R.id.lv_exchange_store);
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {
		if (NetUtils.isConnectedMsg(this)) {
			getData();
		}
	}

	/**
	 * No loading dialog is shown and onError is empty, so a failed request leaves the list blank
	 * without a message.
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tags", UserManager.getInstance().getUserType());
		params.put("id", UserManager.getInstance().getUid() + "");
		OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.GOODS_ORDERLIST,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						Log.d("result", response);
						try {
							// The reply must be a bare JSON array, not an object with a result
							// flag; any other shape throws here and is caught below.
							JSONArray array = new JSONArray(response);
							List<IntegralList.Integral> list = new ArrayList<IntegralList.Integral>();
							for(int i = 0;i < array.length();i++){
								// Integral is an inner class, so each item needs a fresh enclosing
								// IntegralList instance.
								IntegralList.Integral integral = new IntegralList().new Integral();
								JSONObject jsonObject = array.optJSONObject(i);
								// Server keys differ from some field names: id goes to goodsId and
								// order_id to orderNo, while the rest match. For example
								// {"id":7,"order_id":"A12"} gives goodsId 7 and orderNo A12, and
								// missing keys are left at 0 or an empty string.
								integral.goodsId = jsonObject.optInt("id");
								integral.goodsName = jsonObject.optString("name");
								integral.desc = jsonObject.optString("desc");
								integral.orderNo = jsonObject.optString("order_id");
								integral.time = jsonObject.optString("time");
								integral.integral = jsonObject.optInt("integral");
								integral.img = jsonObject.optString("img");
								list.add(integral);
							}
							adapter = new ExchangeStoreAdapter(
									ExchangeStoreActivity.this,list);
							lv_exchange_store.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, params);
	}

}
