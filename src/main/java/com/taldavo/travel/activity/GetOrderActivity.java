/*
 * Shows a screen with a detail section that the user expands with tv_down and collapses with
 * tv_up. onClick shows or hides layout_details and the rating bar rb_2 together.
 */
package com.taldavo.travel.activity;

import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;

/**
 * 
 * 接单页面
 * 
 *
 */
public class GetOrderActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layout_details;
	private RatingBar rb_2;
	private TextView tv_title;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_get_order);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		layout_details = (RelativeLayout) findViewById(R.id.layout_details);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("联系导游");
		rb_2 = (RatingBar) findViewById(R.id.rb_2);
	}

	@Override
	public void initLinstener() {
		// Both toggles share this activity as their listener, and onClick tells them apart by view
		// id.
		findViewById(R.id.tv_down).setOnClickListener(this);
		findViewById(R.id.tv_up).setOnClickListener(this);
		back();
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_down:
			layout_details.setVisibility(View.VISIBLE);
			rb_2.setVisibility(View.VISIBLE);
			// Expanding hides tv_down itself, so it cannot be pressed twice; this code never hides
			// tv_up.
			findViewById(R.id.tv_down).setVisibility(View.GONE);
			break;
		case R.id.tv_up:
			layout_details.setVisibility(View.GONE);
			rb_2.setVisibility(View.GONE);
			// Collapsing restores tv_down so the section can be opened again.
			findViewById(R.id.tv_down).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
