/**
 * Small working replacement for the picker library's TimePopupWindow (com.pickerview.TimePopupWindow):
 * a popup with a row of number wheels (NumberPicker) for the fields of its Type, opened on the
 * date given to showAtLocation (fields the Type does not show keep that date's values). "确定" gives
 * the chosen Date (seconds 0) to the OnTimeSelectListener and closes, "取消" only closes; closing
 * calls the OnDismissListener set through PopupWindow.
 */
package com.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Wheels are plain NumberPickers, not the library's WheelView, and there is no setRange, so years
 * stay 1900 to 2100.
 */
public class TimePopupWindow extends PopupWindow {
	/**
	 * Two types only; the library also has ALL and HOURS_MINS.
	 */
	public enum Type {
		YEAR_MONTH_DAY, MONTH_DAY_HOUR_MIN
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final NumberPicker year, month, day, hour, minute;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.addView(button(context, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView submit = button(context, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
				if (timeSelectListener != null) {
					timeSelectListener.onTimeSelect(c.getTime());
				}
				dismiss();
			}
		});
		submit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		LinearLayout wheels = new LinearLayout(context);
		wheels.setGravity(Gravity.CENTER);
		root.addView(wheels);
		boolean ymd = type == Type.YEAR_MONTH_DAY;
		year = wheel(context, ymd ? wheels : null, 1900, 2100, "年");
		month = wheel(context, wheels, 1, 12, "月");
		day = wheel(context, wheels, 1, 31, "日");
		hour = wheel(context, ymd ? null : wheels, 0, 23, "时");
		minute = wheel(context, ymd ? null : wheels, 0, 59, "分");
		NumberPicker.OnValueChangeListener monthDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(monthDays);
		month.setOnValueChangedListener(monthDays);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		timeSelectListener = listener;
	}

	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		year.setValue(c.get(Calendar.YEAR));
		month.setValue(c.get(Calendar.MONTH) + 1);
		updateDays();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		minute.setValue(c.get(Calendar.MINUTE));
		showAtLocation(parent, gravity, x, y);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private static TextView button(Context context, String text, View.OnClickListener listener) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.parseColor("#FF8800"));
		button.setTextSize(17);
		button.setPadding(30, 24, 30, 24);
		button.setOnClickListener(listener);
		return button;
	}

	private static NumberPicker wheel(Context context, LinearLayout row, int min, int max, String unit) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (row != null) {
			row.addView(wheel);
			TextView label = new TextView(context);
			label.setText(unit);
			label.setPadding(4, 0, 16, 0);
			row.addView(label);
		}
		return wheel;
	}
}
