/*
 * Draws a vertical letter index as 27 equal slots. onDraw paints each letter centred in its slot
 * and highlights the one in choose. dispatchTouchEvent maps the finger's height to a slot, reports
 * each newly entered letter to the listener, and clears the highlight when the touch ends.
 */
package com.taldavo.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧 A-Z 字母条
 */
public class SideBar extends View {
	private static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / letters.length;
		paint.setAntiAlias(true);
		// Text is at most 12sp, and it shrinks to the slot height on short bars.
		paint.setTextSize(Math.min(singleHeight,
				12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FF8A22") : Color
					.parseColor("#666666"));
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of slot i, so each letter is drawn inside its own
			// slot.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: a height of 540 gives 20 pixels per letter, and y = 45 yields index 2, which is
		// "C"; a touch below the bar yields 27 or more and is ignored.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
		} else if (index != choose && index >= 0 && index < letters.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
			}
			choose = index;
			invalidate();
		}
		// Returning true keeps every event of the gesture on this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
