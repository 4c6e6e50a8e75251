/*
 * Builds a styled Dialog with a title, a message and up to two buttons created in code.
 * showAlertView fills in the texts, then addButton appends the left and right buttons to
 * buttonLayout in that order. Each button dismisses the dialog before calling its listener method.
 */
package com.taldavo.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavo.travel.R;

/**
 * 提示对话框：标题、内容和左右两个按钮（按钮文字为空则不显示）
 */
public class MyAlertDialog {

	public interface OnAlertViewClickListener {
		void left();

		void right();
	}

	public static void showAlertView(Context context, int icon, String title, String msg, String left,
			String right, final OnAlertViewClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		dialog.setContentView(R.layout.alertview);
		((TextView) dialog.findViewById(R.id.titleTextView)).setText(title);
		((TextView) dialog.findViewById(R.id.messageTextView)).setText(msg);
		LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.buttonLayout);
		addButton(dialog, buttonLayout, left, new Runnable() {
			public void run() {
				listener.left();
			}
		});
		addButton(dialog, buttonLayout, right, new Runnable() {
			public void run() {
				listener.right();
			}
		});
		dialog.show();
	}

	private static void addButton(final Dialog dialog, LinearLayout layout, String text, final Runnable action) {
		// Empty or null text adds no button, so a dialog whose two labels are both empty has no
		// buttons at all.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Button button = new Button(layout.getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				action.run();
			}
		});
		// A width of 0 with weight 1 splits the row evenly: two buttons get half each, and a
		// single button takes the whole row.
		layout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}
}
