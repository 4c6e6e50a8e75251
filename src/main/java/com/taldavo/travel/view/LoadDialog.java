/*
 * Builds a loading dialog with the app's dialog style and layout that outside taps do not close,
 * though back still can.
 */
package com.taldavo.travel.view;

import android.app.Dialog;
import android.content.Context;

import com.taldavo.travel.R;

/**
 * 加载中对话框
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.dialog_load);
		setCanceledOnTouchOutside(false);
	}
}
