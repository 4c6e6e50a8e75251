/*
 * Fetches type-1 orders for the user's type and lists them, or shows a "no orders" placeholder. A
 * grab tap in the adapter calls getOrder, which posts acceptance with state 1. When the server
 * returns OK, an alert is shown, and confirming it clears the list and reloads it through
 * initData.
 */
package com.taldavo.travel.activity.guide;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.NewOrdersAdapter;
import com.taldavo.travel.callback.OnGetOrderClickLinstener;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.taldavo.travel.view.NoDataLayout;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrdersActivity extends BaseActivity {

	private ListView list_new_orders;
	private TextView tv_title;
	private String orderNo;

	
	private NewOrdersAdapter adapter;
	private NoDataLayout noDataLayout;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_new_orders);
	}

	@Override
	public void getIntentData() {
		orderNo = getIntent().getStringExtra("order_no");
	}
	
	@Override
	public void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("抢单");
		list_new_orders = (ListView) findViewById(R.id.list_new_orders);
		noDataLayout = (NoDataLayout) findViewById(R.id.layout_nodata);
		noDataLayout.setText("暂无订单");
		
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("tags", UserManager.getInstance().getUserType());
		params.put("type", "1");
		OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.ORDER_LIST, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
				// Visibility is decided from adapter state alone: null (nothing parsed yet) or
				// zero items shows the placeholder.
				if(adapter == null || adapter.getCount()<= 0){
					noDataLayout.setVisibility(View.VISIBLE);
					list_new_orders.setVisibility(View.GONE);
				} else {
					noDataLayout.setVisibility(View.GONE);
					list_new_orders.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(Request request, Exception e) {
				
			}

			@Override
			public void onResponse(String response) {
				
				try {
					Gson gson = new Gson();
					// Expects the body to be a JSON array of Order. A parse failure is swallowed,
					// leaving the previous adapter in place.
					List<Order> orders = gson.fromJson(response, new TypeToken<List<Order>>(){}.getType());
					adapter = new NewOrdersAdapter(getSelf(), orders);
					list_new_orders.setAdapter(adapter);
					// The adapter reports grab taps back here with the tapped order.
					adapter.setOnGetOrderClickLinstener(new OnGetOrderClickLinstener() {
						
						@Override
						public void onGetOrderClick(Order order) {
							getOrder(order);
						}
					});
				} catch (Exception e) {
				}
			}
		}, params);
	}
	
	/**
	 * Sends the user's id, the order's number and state 1. The order is taken only when the
	 * "return" field equals "OK"; any other value shows a failure toast.
	 */
	private void getOrder(Order order){
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", UserManager.getInstance().getUid()+"");
		params.put("order_id", order.orderNo);
		params.put("state", "1");
		OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.ORDER_SAVE,new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
			}
			
			@Override
			public void onError(Request request, Exception e) {
				MyToast.showNetError(getSelf());
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					String result = object.optString("return");
					if(result.equals("OK")){
						MyAlertDialog.showAlertView(getSelf(), 0, "提示", "抢单成功！请及时和游客联系，合理安排行程", "确认", "", new MyAlertDialog.OnAlertViewClickListener() {
									
							@Override
							public void right() {
							}
									
							@Override
							public void left() {
								// Dropping the adapter before reloading makes onFilish show the
								// placeholder if the reload yields nothing.
								list_new_orders.setAdapter(null);
								adapter = null;
								initData();
							}
						});
					} else {
						MyToast.showToastShort(getSelf(), "抢单失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, params);
	}

}
