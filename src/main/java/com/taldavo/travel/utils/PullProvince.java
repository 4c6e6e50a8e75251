/*
 * Reads the city elements from an XML stream on a background thread and posts their texts as one
 * list to the given handler.
 */
package com.taldavo.travel.utils;

import android.os.Handler;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 在子线程里解析 city.xml，解析完发送 8193，obj 为城市名列表
 */
public class PullProvince {
	private Handler handler;

	public PullProvince(Handler handler) {
		this.handler = handler;
	}

	public void getProvinces(final InputStream in) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Object> cities = new ArrayList<Object>();
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG
								&& "city".equals(parser.getName())) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, which the following next call steps past.
							cities.add(parser.nextText());
						}
						event = parser.next();
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after a parse error, carrying whatever cities were read so far,
				// possibly none.
				handler.obtainMessage(8193, cities).sendToTarget();
			}
		}).start();
	}
}
