/*
 * Lists coupons and, when opened with the boolean extra isCanBack set, lets a tap on a row return
 * that coupon to the caller as an activity result. setContentView reads the flag, initView finds
 * the list, initData attaches an adapter, and the click listener reads both the flag and the
 * adapter.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.CouponsAdapter;
import com.taldavo.travel.model.Coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 * 
 *
 */
public class CouponsActivity extends BaseActivity {

	private ListView lv_coupons;
	private TextView tv_title;
	private boolean isCanBack;
	private CouponsAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_coupons);
		// A missing extra defaults to false, so taps do nothing unless the caller asked for a
		// selection.
		isCanBack = getIntent().getBooleanExtra("isCanBack", false);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("优惠券");

		lv_coupons = (ListView) findViewById(R.id.lv_coupons);
	}

	@Override
	public void initLinstener() {
		back();
		lv_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isCanBack) {
					// Reuses the launching intent, adds the tapped coupon under the key coupon,
					// and finishes with RESULT_OK.
					Intent intent = getIntent();
					intent.putExtra("coupon", adapter.getItem(position));
					CouponsActivity.this.setResult(RESULT_OK, intent);
					CouponsActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void initData() {
		List<Coupon> list = new ArrayList<Coupon>();
		adapter = new CouponsAdapter(this, list);
		lv_coupons.setAdapter(adapter);
	}

}
