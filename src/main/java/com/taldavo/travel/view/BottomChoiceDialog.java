/*
 * Shows a system AlertDialog with a list of strings and a cancel button, and reports either the
 * tapped string or the cancel tap to the listener.
 */
package com.taldavo.travel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 底部选择对话框
 */
public class BottomChoiceDialog {

	public interface OnBottomViewClickListener {
		void confirm(String result);

		void cancel();
	}

	public void ShowDialog(Activity activity, String title, final String[] items,
			final OnBottomViewClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped index, so the listener receives the string itself; a list
				// tap also closes the dialog.
				listener.confirm(items[which]);
			}
		});
		// Only this button reaches cancel; closing the dialog with back or an outside tap calls
		// neither listener method.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.cancel();
			}
		});
		builder.show();
	}
}
