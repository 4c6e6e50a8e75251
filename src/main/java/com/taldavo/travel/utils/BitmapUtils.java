/*
 * Shrinks a bitmap in two stages, scaling first and then lowering JPEG quality, and decodes the
 * final bytes into a new bitmap.
 */
package com.taldavo.travel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/** 压缩后的最长边(像素) */
	private static final int MAX_SIDE = 480;
	/** 压缩后的最大大小(KB) */
	private static final int MAX_SIZE = 100;

	/**
	 * 压缩图片：先按比例缩小到最长边不超过MAX_SIDE，再降低JPEG质量直到不超过MAX_SIZE
	 * 
	 * @param image 原图(不改变)
	 * @return 压缩后的图片
	 */
	public static Bitmap compressBitmap(Bitmap image) {
		Bitmap scaled = image;
		int side = Math.max(image.getWidth(), image.getHeight());
		if (side > MAX_SIDE) {
			float scale = (float) MAX_SIDE / side;
			// Example: 1920x1080 gives a scale of 0.25 and a size of 480x270. Math.max keeps a
			// very thin side at 1, since 4000x1 would otherwise round to a height of 0.
			scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
					Math.max(1, Math.round(image.getHeight() * scale)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		scaled.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Because of integer division the loop stops once the size is at most 103423 bytes;
		// quality never drops below 10, so the result can still exceed MAX_SIZE.
		while (baos.toByteArray().length / 1024 > MAX_SIZE && options > 10) {
			baos.reset();
			options -= 10;
			scaled.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}
}
