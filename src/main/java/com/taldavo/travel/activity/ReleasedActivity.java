/*
 * Lists reviewed orders in two tabs and opens ReleaseDetailsActivity for the tapped row. One tab
 * holds reviews the user posted about others; the other holds reviews others posted about the
 * user. Each tab's adapter stays null until a response arrives while that tab is checked; after
 * that, switching tabs only toggles visibility and sends no request. Both tabs share one
 * NoDataLayout. The click listener picks the row from listData or listData2 by the checked tab, so
 * each list must match what its adapter shows.
 */
package com.taldavo.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.OrderAdapter;
import com.taldavo.travel.adapter.ReleasedAdapter;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.LoadDialog;
import com.taldavo.travel.view.NoDataLayout;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 已发布的评价（发布页面）
 * 
 */
public class ReleasedActivity extends Activity implements View.OnClickListener {
	RadioGroup group;
	ListView lv_released, lv_release_to_me;
	OrderAdapter adapter1;
	ReleasedAdapter adapter2;
	/**
	 * Replaced by each parsed response for the first tab and read by the click listener; this
	 * initial empty list is never put in an adapter.
	 */
	List<Order> listData = new ArrayList<Order>();
	List<Order> listData2 = new ArrayList<Order>();
	private NoDataLayout noDataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_released);

		// initView has already checked the first tab, so onCreate starts by loading that tab.
		initView();
		initLinstener();
		getReleasedToOther();
	}

	public void initView() {
		group = (RadioGroup) findViewById(R.id.group);
		// Checked before initLinstener attaches the change listener, so this call does not start a
		// load itself.
		group.check(R.id.radio_1);
		lv_released = (ListView) findViewById(R.id.lv_released);
		lv_release_to_me = (ListView) findViewById(R.id.lv_release_to_me);
		lv_released.setOnItemClickListener(new OnReleaseClickLinstener());
		lv_release_to_me.setOnItemClickListener(new OnReleaseClickLinstener());
		noDataLayout = (NoDataLayout) findViewById(R.id.layout_nodata);
		noDataLayout.setText("暂无评价");

	}

	public void initLinstener() {
		findViewById(R.id.iv_left).setOnClickListener(this);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tab's load runs whatever this connectivity check finds.
				NetUtils.isConnectedMsg(ReleasedActivity.this);
				if (checkedId == R.id.radio_1) {
					getReleasedToOther();
				} else {
					getReleasedToMe();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 查询已发布的评价数据(发布给其他人的评论信息列表)
	 */
	private void getReleasedToOther() {
		// empty is true only for a loaded adapter with zero rows. Before the first load it is
		// false, so the list stays visible and the no-data view hidden while the request runs.
		boolean empty = adapter1 != null && adapter1.getCount() == 0;
		lv_released.setVisibility(empty ? View.GONE : View.VISIBLE);
		lv_release_to_me.setVisibility(View.GONE);
		noDataLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		// A non-null adapter means this tab has already loaded, so switching back only sets the
		// views from it and sends no new request.
		if (adapter1 == null) {
			final LoadDialog dialog = new LoadDialog(this);
			dialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("tags", UserManager.getInstance().getUserType());
			// Type 2 sends last=3, any other type sends last=2; tags come from getUserType here,
			// unlike the second tab, which uses fixed values.
			if (UserManager.getInstance().getType() == 2) {
				params.put("last", "3");
			} else {
				params.put("last", "2");
			}
			params.put("id", UserManager.getInstance().getUid() + "");
			OkHttpClientManager.inputAsyn(this, HttpUrl.IMPR_FENLEI, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onFilish() {
					super.onFilish();
					// Both tabs share one empty view; it follows this tab's adapter only while this
					// tab is shown.
					if (group.getCheckedRadioButtonId() != R.id.radio_1) {
						return;
					}
					if (adapter1 != null && adapter1.getCount() > 0) {
						noDataLayout.setVisibility(View.GONE);
						lv_released.setVisibility(View.VISIBLE);
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
						lv_released.setVisibility(View.GONE);
					}
				}

				@Override
				public void onError(Request request, Exception e) {
					dialog.dismiss();
					MyToast.showNetError(ReleasedActivity.this);
				}

				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					try {
						Type type = new TypeToken<List<Order>>() {
						}.getType();
						Gson gson = new Gson();
						// Gson parses the whole body as a JSON array of Order; any exception while
						// parsing is caught and shows the network-error toast.
						listData = gson.fromJson(response, type);
						// If the user switched tabs before the response arrived, no adapter is
						// created and adapter1 stays null, so the next visit to this tab sends the
						// request again.
						if (group.getCheckedRadioButtonId() == R.id.radio_1) {
							adapter1 = new OrderAdapter(ReleasedActivity.this, listData, 1);
							lv_released.setAdapter(adapter1);
						}
					} catch (Exception e) {
						MyToast.showNetError(ReleasedActivity.this);
					}
				}
			}, params);
		}
	}

	/**
	 * 查询已发布的评价数据(发布给我的评论信息列表)
	 */
	private void getReleasedToMe() {
		boolean empty = adapter2 != null && adapter2.getCount() == 0;
		lv_released.setVisibility(View.GONE);
		lv_release_to_me.setVisibility(empty ? View.GONE : View.VISIBLE);
		noDataLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		if (adapter2 == null) {
			Map<String, String> params = new HashMap<String, String>();
			// This tab picks tags by type: "Guide" with last=3 for type 2, and "Tourist" with
			// last=2 otherwise.
			if (UserManager.getInstance().getType() == 2) {
				params.put("tags", "Guide");
				params.put("last", "3");
			} else {
				params.put("tags", "Tourist");
				params.put("last", "2");
			}
			params.put("id", UserManager.getInstance().getUid() + "");

			OkHttpClientManager.inputAsyn(this, HttpUrl.FENLEI_IMPR, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onFilish() {
					super.onFilish();
					// Same guard as the first tab: only the checked tab may set the shared empty
					// view.
					if (group.getCheckedRadioButtonId() != R.id.radio_2) {
						return;
					}
					if (adapter2 != null && adapter2.getCount() > 0) {
						noDataLayout.setVisibility(View.GONE);
						lv_release_to_me.setVisibility(View.VISIBLE);
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
						lv_release_to_me.setVisibility(View.GONE);
					}
				}

				@Override
				public void onError(Request request, Exception e) {
					MyToast.showNetError(ReleasedActivity.this);
				}

				@Override
				public void onResponse(String response) {
					try {
						Type type = new TypeToken<List<Order>>() {
						}.getType();
						Gson gson = new Gson();
						listData2 = gson.fromJson(response, type);
						if (group.getCheckedRadioButtonId() == R.id.radio_2) {
							adapter2 = new ReleasedAdapter(ReleasedActivity.this, listData2);
							lv_release_to_me.setAdapter(adapter2);
						}
					} catch (Exception e) {
						MyToast.showNetError(ReleasedActivity.this);
					}
				}
			}, params);
		}
	}

	class OnReleaseClickLinstener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(ReleasedActivity.this, ReleaseDetailsActivity.class);
			Order order;
			// position indexes the list of the checked tab, which is the tab whose ListView is
			// visible.
			if (group.getCheckedRadioButtonId() == R.id.radio_1) {
				order = listData.get(position);
			} else {
				order = listData2.get(position);
			}

			// ReleaseDetailsActivity fills its header from url, address, money and start_time, and
			// fetches the review using orderNo.
			intent.putExtra("id", order.id);
			intent.putExtra("url", order.url);
			intent.putExtra("orderNo", order.orderNo);
			intent.putExtra("address", order.endAdr);
			intent.putExtra("money", order.money);
			intent.putExtra("start_time", order.beginTime);
			startActivity(intent);
		}
	}

}
