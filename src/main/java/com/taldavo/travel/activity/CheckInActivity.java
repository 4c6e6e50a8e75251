/*
 * Shows the signed-in user's name, avatar and points, loads a list of goods that can be redeemed
 * for points, and lets the user check in. initData fetches the goods list and builds an adapter
 * whose item clicks go to exChange. A successful check-in adds one point locally. UserManager
 * holds the points value that onResume, checkIn and exChange all read, so the label and the
 * redemption check use the same number.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.IntegralAdapter;
import com.taldavo.travel.callback.OnViewClickListener;
import com.taldavo.travel.model.IntegralList;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInActivity extends BaseActivity implements View.OnClickListener {
	ListView lv_check_in;
	TextView tv_integral, tv_name, tv_title;
	ImageView iv_head;
	IntegralAdapter adapter;
	/**
	 * Last goods item the user tried to redeem; exChange sets it before comparing costs.
	 */
	private IntegralList.Integral currentItem;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_check_in);
	}

	@Override
	public void getIntentData() {
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("签到");
		lv_check_in = (ListView) findViewById(R.id.lv_check_in);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(UserManager.getInstance().getUserName());
		ImageLoader.getInstance().displayImage(
				UserManager.getInstance().getHead(), iv_head);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label is rebuilt on every resume, not once in initView, so it shows whatever points
		// value UserManager holds when the screen comes back to the front.
		tv_integral.setText(UserManager.getInstance().getIntegral() + "积分");
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.tv_check_in).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Without a connection nothing is requested, so the goods list stays empty.
		if (NetUtils.isConnectedMsg(this)) {
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_check_in:
			if (NetUtils.isConnectedMsg(this)) {
				checkIn();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Posts the user's type and id to the check-in endpoint. The reply decides both the toast text
	 * and whether a point is added.
	 */
	private void checkIn() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tags", UserManager.getInstance().getUserType());
		params.put("id", UserManager.getInstance().getUid() + "");
		OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.CHECK_IN,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						MyToast.showNetError(getSelf());
					}

					@Override
					public void onResponse(String response) {
						Log.d("result", response);
						try {
							JSONObject object = new JSONObject(response);
							// On "OK" the title field is shown and the local count rises by
							// exactly one, e.g. 12 becomes 13, with no refetch. Any other return
							// value shows the data field as the message instead.
							if (object.optString("return").equals("OK")) {
								MyToast.showToastShort(CheckInActivity.this,
										object.optString("title"));
								UserManager.getInstance().setIntegral(
										UserManager.getInstance().getIntegral() + 1);
								tv_integral.setText(UserManager.getInstance()
										.getIntegral() + "积分");
							} else {
								MyToast.showToastShort(CheckInActivity.this,
										object.optString("data"));
							}

						} catch (JSONException e) {
							// A reply that is not valid JSON is only printed, so the user sees no
							// message and the points stay unchanged.
							e.printStackTrace();
						}

					}
				}, params);
	}

	/**
	 * Compares the user's points with the item's cost. With 30 points and an item costing 50 the
	 * toast is shown; with 50 or more, the goods id and cost go to ReceiptAddressActivity as
	 * extras.
	 */
	private void exChange(int position) {
		currentItem = adapter.getItem(position);
		if (UserManager.getInstance().getIntegral() < currentItem.integral) {
			MyToast.showToastShort(this, "积分不足");
		} else {
			Intent intent = new Intent(this, ReceiptAddressActivity.class);
			intent.putExtra("goodsId", currentItem.goodsId);
			intent.putExtra("integral", currentItem.integral);
			startActivity(intent);
		}
	}

	/**
	 * Wires each item's button to exChange by position, so that position must index the list held
	 * by this adapter.
	 */
	private void initAdapter(List<IntegralList.Integral> objects) {
		adapter = new IntegralAdapter(this, objects);
		lv_check_in.setAdapter(adapter);
		adapter.setOnViewClickLinstener(new OnViewClickListener() {
			@Override
			public void onViewClick(int position) {
				exChange(position);
			}
		});

	}

	/**
	 * The loading dialog shown here is dismissed in onFilish, not in onResponse or onError.
	 */
	private void getData() {
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("tags", UserManager.getInstance().getUserType());
		params.put("id", UserManager.getInstance().getUid() + "");
		OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.GOODS_LIST,
				new OkHttpClientManager.ResultCallback<IntegralList>() {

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
					public void onResponse(IntegralList response) {
						// Each successful load replaces any earlier adapter with one built from
						// the parsed goods list.
						initAdapter(response.goods);
					}
				}, params);
	}
}
