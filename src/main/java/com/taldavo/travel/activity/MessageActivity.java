/*
 * Notification hub that titles the screen, wires the back control, and opens one message-category
 * screen for each of its four rows.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;

public class MessageActivity extends BaseActivity implements OnClickListener {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_message);
	}

	private TextView tv_title;

	@Override
	public void getIntentData() {
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("通知");
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.layout_system).setOnClickListener(this);
		findViewById(R.id.layout_news).setOnClickListener(this);
		findViewById(R.id.layout_platform_activity).setOnClickListener(this);
		findViewById(R.id.layout_integral_exchange).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	/**
	 * Each row id maps to one screen: system messages, platform activities, news, or the points
	 * mall. Other ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_system:
			startActivity(new Intent(this, SystemMessageActivity.class));
			break;
		case R.id.layout_platform_activity:
			startActivity(new Intent(this, PlatformActivity.class));
			break;
		case R.id.layout_news:
			startActivity(new Intent(this, NewsInfoActivity.class));
			break;
		case R.id.layout_integral_exchange:
			startActivity(new Intent(this, IntegralMallActivity.class));
			break;
		}
	}

	private void getData() {
	}

}
