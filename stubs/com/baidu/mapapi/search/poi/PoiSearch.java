/**
 * Small working replacement for the Baidu search SDK's PoiSearch (com.baidu.mapapi.search.poi.PoiSearch).
 * searchInCity looks through the place list com/baidu/mapapi/search/places.txt (lines
 * "city|name|address", "#" starts a comment): the places of the city (a trailing 市 ignored) whose city, name or address
 * holds the keyword, at most pageCapacity of them. The answer comes on the main thread after the
 * call has returned; no place found gives a result whose getAllPoi() is null, as the SDK does.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static List<PoiInfo> places;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		String city = trimCity(option.city);
		String keyword = option.keyword == null ? "" : option.keyword;
		for (PoiInfo p : places()) {
			if (found.size() < option.pageCapacity && trimCity(p.city).equals(city)
					&& (p.city + p.name + p.address).contains(keyword)) {
				found.add(p);
			}
		}
		final PoiResult result = new PoiResult(found.isEmpty() ? null : found);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static String trimCity(String city) {
		return city == null ? "" : city.replaceFirst("市$", "");
	}

	private static synchronized List<PoiInfo> places() {
		if (places == null) {
			places = new ArrayList<PoiInfo>();
			try (InputStream in = PoiSearch.class.getResourceAsStream("/com/baidu/mapapi/search/places.txt")) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] f = line.split("\\|");
					if (!line.startsWith("#") && f.length == 3) {
						PoiInfo p = new PoiInfo();
						p.city = f[0];
						p.name = f[1];
						p.address = f[2];
						places.add(p);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return places;
	}
}
