/*
 * Lists the current user's bank cards. When opened with isNeedBack, it also works as a picker that
 * hands the tapped card back to the caller. A footer row opens AddBankActivity, and because
 * onResume reloads the list, a card added there shows up on return. Each load parses the data
 * array with Gson and replaces the adapter.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.BankCardAdapter;
import com.taldavo.travel.model.Bank;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的银行卡; 带 "isNeedBack" 时点选一张卡以 "bankcard" 返回
 */
public class BankCardListActivity extends BaseActivity {

	private TextView tv_title;
	private ListView lv_bank;
	private BankCardAdapter adapter;
	private boolean isNeedBack;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_bankcard_list);
	}

	@Override
	public void getIntentData() {
		isNeedBack = getIntent().getBooleanExtra("isNeedBack", false);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的银行卡");
		lv_bank = (ListView) findViewById(R.id.lv_bank);
		View footer = LayoutInflater.from(this).inflate(R.layout.footer_bank, null);
		footer.findViewById(R.id.tv_add_bank).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getSelf(), AddBankActivity.class));
			}
		});
		// Passing false makes the footer unselectable, so item clicks come only from card rows and
		// position matches the adapter's index.
		lv_bank.addFooterView(footer, null, false);
	}

	@Override
	public void initLinstener() {
		back();
		lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without isNeedBack, tapping a card does nothing.
				if (isNeedBack) {
					Intent intent = new Intent();
					intent.putExtra("bankcard", adapter.getItem(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * 每次回到本页都重新加载, 添加的卡随即显示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// With no connection, whatever list was shown before stays on screen.
		if (NetUtils.isConnectedMsg(this)) {
			getData();
		}
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserManager.getInstance().getUid() + "");
		OkHttpClientManager.inputAsyn(this, HttpUrl.BANKLIST, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.optInt("result") == 1) {
						// data holds a JSON array of cards; a result other than 1 leaves the
						// current adapter in place.
						List<Bank> list = new Gson().fromJson(object.optString("data"),
								new TypeToken<List<Bank>>() {
								}.getType());
						adapter = new BankCardAdapter(getSelf(), list);
						lv_bank.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, params);
	}
}
