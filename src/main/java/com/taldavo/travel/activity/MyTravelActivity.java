/*
 * Profile hub screen: it shows the current user's name, phone and avatar and routes taps on its
 * rows to the matching screens. The header fields are read from UserManager in onResume rather
 * than once at start. Changes made on the screens opened from here therefore appear when the user
 * comes back. Every view registered in initLinstener has its own case in onClick, and each case
 * starts one activity.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.UserManager;

/**
 * 我的旅游
 */
public class MyTravelActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Looked up in initView and written in onResume, so initView must have run before the first
	 * onResume.
	 */
	TextView tv_account,tv_name;
	ImageView iv_head;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_mytravel);
	}

	@Override
	public void initView() {
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_head = (ImageView) findViewById(R.id.iv_head);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		tv_name.setText(UserManager.getInstance().getUserName());
		tv_account.setText(UserManager.getInstance().getPhone());
		// The avatar URL from UserManager is loaded by Universal Image Loader into iv_head with
		// the app's shared normal display options, so it is refreshed on every resume like the
		// text fields.
		ImageLoader.getInstance().displayImage(UserManager.getInstance().getHead(),iv_head, PPApplication.getInstance().normalOptions());
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.layout_personal).setOnClickListener(this);
		findViewById(R.id.tv_order).setOnClickListener(this);
		findViewById(R.id.tv_integral).setOnClickListener(this);
		findViewById(R.id.tv_release).setOnClickListener(this);
		findViewById(R.id.tv_wallet).setOnClickListener(this);
		findViewById(R.id.tv_setting).setOnClickListener(this);
		findViewById(R.id.tv_check_in).setOnClickListener(this);
		findViewById(R.id.tv_right).setOnClickListener(this);
		findViewById(R.id.tv_help).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_right:
				//切换城市
				startActivity(new Intent(this, ChoiceCityActivity.class));
				break;
			case R.id.tv_integral:
				//我的积分
				startActivity(new Intent(this, IntegralActivity.class));
				break;
			case R.id.tv_check_in:
				//我的签到
				startActivity(new Intent(this, CheckInActivity.class));
				break;
			case R.id.layout_personal:
				//个人信息
				startActivity(new Intent(this,PersonalInfoActivity.class));
				break;
			case R.id.tv_wallet:
				//我的钱包
				startActivity(new Intent(this,MyWalletActivity.class));
				break;
			case R.id.tv_order:
				//我的订单
				startActivity(new Intent(this,OrderActivity.class));
				break;
			case R.id.tv_release:
				//已发布
				startActivity(new Intent(this,ReleasedActivity.class));
				break;
			case R.id.tv_help:
				//帮助
                Intent help = new Intent(this,WebActivity.class);
                help.putExtra("title","帮助");
                startActivity(help);
                break;
			case R.id.tv_setting:
				//设置
				startActivity(new Intent(this,SettingActivity.class));
				break;
		}
	}
}
