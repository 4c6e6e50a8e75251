/*
 * Sets up the system-message screen: it sets the title, wires the back action and looks up the
 * message ListView, and this class attaches no adapter or data to the list.
 */
package com.taldavo.travel.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;

/**
 * 系统消息
 * 
 *
 */
public class SystemMessageActivity extends BaseActivity {

	private TextView tv_title;
	private ListView lv_system_msg;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_system_message);
	}

	@Override
	public void getIntentData() {
	}

	@Override
	public void initView() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("系统消息");
		lv_system_msg = (ListView) findViewById(R.id.lv_system_msg);
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {
	}
	private void getData(){
		
	}
}
