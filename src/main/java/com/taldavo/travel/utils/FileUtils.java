/*
 * Static helpers that walk a directory tree recursively to add up or delete its files, and turn a
 * byte count into short text.
 */
package com.taldavo.travel.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件工具(缓存大小、清除缓存)
 */
public class FileUtils {

	/**
	 * 文件夹大小(字节)
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles gives null for a plain file or an unreadable directory; a file then counts
			// its own length and anything else counts 0.
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * 格式化大小, 如 1.50MB
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Below 1024 the raw double is printed, such as "512.0B".
			return size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString keeps the short decimal form, whereas new
			// BigDecimal(double) would carry the full binary expansion into the rounding. Example:
			// 1572864 bytes is 1536 KB, then 1.5 MB, printed as "1.50MB".
			return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}

	/**
	 * 删除文件夹下的文件, deleteThisPath为true时连同该文件夹一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Children are always removed, subfolders included, whatever deleteThisPath
					// says; the flag only decides the top path, and failed deletes are ignored.
					deleteFolderFile(f.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
