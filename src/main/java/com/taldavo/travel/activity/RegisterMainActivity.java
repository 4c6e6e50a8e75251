/*
 * First registration step: the user picks tourist or guide, and RegisterActivity opens with type 1
 * or 2.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;

/**
 * 注册：选择游客或导游
 */
public class RegisterMainActivity extends BaseActivity implements View.OnClickListener {

	/** 注册完成时由RegisterActivity、GuideRegisterActivity关闭 */
	public static RegisterMainActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the reference already exists while the base class runs the
		// init hooks; it is static so later screens can finish this one.
		activity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_register_main);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("注册");
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.btn_tourist).setOnClickListener(this);
		findViewById(R.id.btn_guide).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler; type 1 means tourist and type 2 means guide.
		Intent intent = new Intent(this, RegisterActivity.class);
		switch (v.getId()) {
		case R.id.btn_tourist:
			intent.putExtra("type", 1);
			break;
		case R.id.btn_guide:
			intent.putExtra("type", 2);
			break;
		}
		startActivity(intent);
	}
}
