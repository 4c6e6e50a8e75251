/*
 * Static helpers: a check that external storage is mounted, validation of typed money strings, the
 * current local time as text, and launching the system installer for an APK file. checkMoney
 * reports each problem with a toast through MyToast. It signals rejection by returning an empty
 * string and returns the input unchanged when it is accepted.
 */
package com.taldavo.travel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	/**
	 * 判断sdcard是否存在
	 * @return
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
	/**
	 * 检查输入的金额是否合法
	 * @param context
	 * @param strMoney
	 * @return
	 */
	public static String checkMoney(Context context,String strMoney){
		if(TextUtils.isEmpty(strMoney)){
			MyToast.showToastShort(context, "输入金额不能为空");
			strMoney = "";
		}else{
			if(strMoney.contains(".")){
				// A leading dot such as ".5" is rejected before any parsing.
				if(strMoney.substring(0, 1).equals(".")){
					MyToast.showToastShort(context, "请输入正确的金额");
					strMoney = "";
					return strMoney;
				}
				int length = strMoney.length();
				// dou is the last dot and everything after it, so "12.345" gives ".345" of length
				// 4 and is rejected, while "12.34" gives length 3 and passes.
				String dou = strMoney.substring(strMoney.lastIndexOf("."),length);
				if(dou.length() > 3){
					MyToast.showToastShort(context, "输入金额最低单位为分");
					strMoney = "";
					return strMoney;
				}
			}
			try {
				// Parsing catches what the dot checks miss: "1.2.3" passes them but fails to
				// parse, and "0.00" parses to zero and is rejected.
				if(Float.parseFloat(strMoney) == 0){
					MyToast.showToastShort(context, "输入金额不能为0");
					strMoney = "";
				}
			} catch (Exception e) {
				MyToast.showToastShort(context, "请输入正确的金额");
				strMoney = "";
			}
		}
		
		return strMoney;
	}
	
	public static String getCuurentDate() {
		// Formats to minute precision in the device's default time zone, with a new formatter
		// built on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);
		return time;
	}
	
	// 安装apk
	public static void install(Activity activity, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
