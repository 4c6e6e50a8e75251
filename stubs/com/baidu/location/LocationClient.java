/**
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location.LocationClient), in place
 * of the device's position. After start() it reports, on the main thread, the fix set in the system
 * properties travel.lat, travel.lng (degrees), travel.province, travel.city, travel.district and
 * travel.street; with none of them set the fix has failed. Like the SDK it reports again every
 * scan span (when 1000 ms or more) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	/**
	 * Ignores the option's GPS, coordinate type and address type, which in the Baidu SDK choose
	 * the fix's source, its coordinate system and whether an address is filled in.
	 */
	private static BDLocation locate() {
		BDLocation location = new BDLocation();
		String lat = System.getProperty("travel.lat");
		String lng = System.getProperty("travel.lng");
		if (lat != null && lng != null) {
			location.latitude = Double.parseDouble(lat);
			location.longitude = Double.parseDouble(lng);
			location.radius = 30;
		}
		location.province = System.getProperty("travel.province");
		location.city = System.getProperty("travel.city");
		location.district = System.getProperty("travel.district");
		location.street = System.getProperty("travel.street");
		return location;
	}
}
