/** Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map.BitmapDescriptor): holds a marker image. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
