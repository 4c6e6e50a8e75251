/*
 * Builds a LinearLayout from layout XML holding one centred grey TextView with a default
 * empty-list message, which setText replaces.
 */
package com.taldavo.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavo.travel.R;

/**
 * 没有数据时显示的提示
 */
public class NoDataLayout extends LinearLayout {

	private TextView textView;

	/**
	 * This is the only constructor, the one used by XML inflation.
	 */
	public NoDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.gray_text));
		textView.setText("暂无数据");
		addView(textView);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
