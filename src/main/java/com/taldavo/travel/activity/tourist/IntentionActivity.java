/*
 * Lists sights for the city and city2 extras from the launcher, lets the user check any number of
 * them, and returns their names comma-joined under "intention". Each load replaces the adapter,
 * whose getMaps holds a checked flag per row. The right title view shows a confirm label only
 * while at least one row is checked, and tapping it builds the result.
 */
package com.taldavo.travel.activity.tourist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.IntentionAdapter;
import com.taldavo.travel.callback.OnCheckClickLinstener;
import com.taldavo.travel.model.Intention;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.view.NoDataLayout;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentionActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_intention;
	private IntentionAdapter adapter;
	private NoDataLayout noDataLayout;
	private TextView tv_right;
	private String city;
	private String city2;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_intention);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		lv_intention = (ListView) findViewById(R.id.lv_intention);
		tv_right = (TextView) findViewById(R.id.tv_right);
		// Either extra can be null; both are sent as request parameters unchanged.
		city = getIntent().getStringExtra("city");
		city2 = getIntent().getStringExtra("city2");
		noDataLayout = (NoDataLayout) findViewById(R.id.layout_nodata);
		noDataLayout.setText("暂无景点");
	}

	@Override
	public void initLinstener() {
		back();
		tv_right.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Empties rows from a previous load first, so a reload that brings back nothing shows the
		// empty-state layout rather than stale rows.
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityname", city);
		params.put("city2", city2);
		OkHttpClientManager.inputAsyn(this, HttpUrl.VIEWPOINTLIST, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {

			}
			
			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
				// The list is shown only when the current adapter has rows; otherwise the
				// no-sights layout is shown.
				if (adapter != null && adapter.getCount() > 0) {
					noDataLayout.setVisibility(View.GONE);
					lv_intention.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					lv_intention.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// Rows are built only when "result" is 1; the "data" string is parsed by Gson
					// as a list of Intention.
					if (object.optInt("result") == 1) {
						Gson gson = new Gson();
						TypeToken<List<Intention>> token = new TypeToken<List<Intention>>() {};
						List<Intention> data = gson.fromJson(object.optString("data"), token.getType());
						adapter = new IntentionAdapter(getSelf(), data, new OnCheckClickLinstener() {
							@Override
							public void onCheckClick(int position, Intention intention) {
								// Flips the clicked row's checked flag, then scans keys 0 to
								// size-1 to see whether any row is still checked.
								adapter.getMaps().put(position, !adapter.getMaps().get(position));
								boolean anyChecked = false;
								for (int i = 0; i < adapter.getMaps().size(); i++) {
									if (adapter.getMaps().get(i)) {
										anyChecked = true;
										break;
									}
								}
								if (anyChecked) {
									tv_right.setText("确定");
								} else {
									tv_right.setText("");
								}
								adapter.notifyDataSetChanged();
							}
						});
						lv_intention.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			StringBuilder sb = new StringBuilder();
			// Collects the names of checked rows in list order, each followed by a comma. With
			// rows A and B checked, sb ends as "A,B," before the trailing comma is cut.
			for (int i = 0; i < adapter.getMaps().size(); i++) {
				if (adapter.getMaps().get(i)) {
					sb.append(adapter.getItem(i).names).append(",");
				}
			}
			// The launching intent is reused as the result, so its city and city2 extras go back
			// along with "intention".
			Intent intent = getIntent();
			// 去掉末尾的逗号，未选择时返回空串
			intent.putExtra("intention", sb.length() > 0 ? sb.subSequence(0, sb.length() - 1) : "");
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Request code 1 carries a new city: it is shown in the right title view and the list
			// is reloaded for it, with city2 unchanged.
			if(requestCode == 1){
				city = data.getStringExtra("city");
				tv_right.setText(city);
				initData();
			}
		}
	}
}
