/**
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map.MapView): a plain view without
 * map tiles; it draws its BaiduMap's markers around the map centre and passes touches to the
 * map's touch listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private static final double PIXELS_PER_DEGREE = 100000;
	private final BaiduMap map = new BaiduMap(this);
	private boolean zoomControls = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Stored but never read; the SDK shows or hides zoom buttons.
	 */
	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	/**
	 * Empty like onPause and onDestroy; the SDK's MapView resumes, pauses and frees its map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (OverlayOptions o : map.overlays) {
			MarkerOptions m = (MarkerOptions) o;
			if (m.icon == null || m.position == null) {
				continue;
			}
			float x = getWidth() / 2f, y = getHeight() / 2f;
			if (map.center != null) {
				x += (float) ((m.position.longitude - map.center.longitude) * PIXELS_PER_DEGREE);
				y -= (float) ((m.position.latitude - map.center.latitude) * PIXELS_PER_DEGREE);
			}
			canvas.drawBitmap(m.icon.bitmap, x - m.icon.bitmap.getWidth() / 2f,
					y - m.icon.bitmap.getHeight(), null);
		}
	}
}
