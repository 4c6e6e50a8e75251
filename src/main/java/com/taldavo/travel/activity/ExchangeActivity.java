/*
 * Fetches the current user's points history from the server and shows it in a list. initData sends
 * the uid and user type to USER_LOG while a loading dialog is shown. The callback parses the reply
 * into Interal items for an ExchangeAdapter, and onFilish closes the dialog.
 */
package com.taldavo.travel.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.ExchangeAdapter;
import com.taldavo.travel.model.Interal;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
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
 * 积分记录
 * 
 *
 */
public class ExchangeActivity extends BaseActivity {

	private ListView lv_exchange;
	private ExchangeAdapter adapter;
	private TextView tv_title;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_exchange);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		lv_exchange = (ListView) findViewById(R.id.lv_exchange);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分明细");
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {

		// Nothing is requested, and no dialog is shown, when NetUtils.isConnectedMsg returns
		// false.
		if (NetUtils.isConnectedMsg(this)) {
			showLoadingDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", UserManager.getInstance().getUid() + "");
			params.put("tags", UserManager.getInstance().getUserType());
			OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.USER_LOG,
					new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							// On a request error only a network-error toast appears, and the list
							// stays without an adapter.
							MyToast.showNetError(getSelf());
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
								// optInt gives 0 when result is missing, so any reply other than
								// result 1 leaves the list empty.
								if (jsonObject.optInt("result") == 1) {
									Gson gson = new Gson();
									// The anonymous TypeToken subclass keeps the generic element
									// type that erasure would otherwise drop, so Gson builds
									// Interal objects rather than maps.
									Type type = new TypeToken<List<Interal>>() {
									}.getType();
									List<Interal> list = gson.fromJson(
											jsonObject.optString("data"), type);
									adapter = new ExchangeAdapter(
											ExchangeActivity.this, list);
									lv_exchange.setAdapter(adapter);
								}
							} catch (Exception e) {
								// Malformed JSON is only logged, and no message reaches the user.
								e.printStackTrace();
							}
						}
					}, params);
		}
	}
}
