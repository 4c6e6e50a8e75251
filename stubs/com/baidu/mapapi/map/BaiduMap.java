/**
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map.BaiduMap): keeps what it is
 * given (location settings and data, centre, markers, touch listener); its MapView draws the markers.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final MapView view;
	MyLocationConfiguration locationConfiguration;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	OnMapTouchListener touchListener;
	LatLng center;
	final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * Moves the centre at once with no animation, unlike the Baidu SDK, which animates to the new
	 * status.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.invalidate();
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		view.invalidate();
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}
}
