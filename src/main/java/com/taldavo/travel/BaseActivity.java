/*
 * Base for every screen. onCreate runs a fixed chain of hooks, so subclasses only fill in the
 * layout, the intent extras, the views, the listeners and the data. The class also shares a
 * loading dialog that is created on first use, and a back handler for the title bar.
 */
package com.taldavo.travel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.taldavo.travel.view.LoadDialog;

/**
 * 页面基类：依次调用 setContentView、getIntentData、initView、initLinstener、initData
 */
public abstract class BaseActivity extends Activity {

	private LoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: extras are read before initView so they can be used there, and views
		// exist before listeners attach to them.
		setContentView();
		getIntentData();
		initView();
		initLinstener();
		initData();
	}

	public abstract void setContentView();

	public void getIntentData() {
	}

	public abstract void initView();

	public abstract void initLinstener();

	public abstract void initData();

	public Activity getSelf() {
		return this;
	}

	/** 标题栏返回键 */
	public void back() {
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showLoadingDialog() {
		// The first call creates the dialog and later calls reuse it, so repeated calls show one
		// dialog.
		if (loadDialog == null) {
			loadDialog = new LoadDialog(this);
		}
		loadDialog.show();
	}

	public void dismissLoadingDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
}
