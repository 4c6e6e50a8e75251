/*
 * Shows toasts through one shared Toast object. The first call creates it with the given context.
 * Later calls reuse it by swapping its text and duration rather than making another Toast.
 * showNetError does the same with a fixed network-failure message.
 */
package com.taldavo.travel.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	/**
	 * Created from the first caller's context and never reset, so later calls ignore their context
	 * argument.
	 */
	private static Toast toast = null;

	public static void showToastShort(Context mContext, String strH) {
		if (toast == null) {
			toast = Toast.makeText(mContext, strH, Toast.LENGTH_SHORT);
		} else {
			toast.setText(strH);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToastLong(Context mContext, String strH) {
		if (toast == null) {
			toast = Toast.makeText(mContext, strH, Toast.LENGTH_LONG);
		} else {
			toast.setText(strH);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * The int overloads take a string resource id, which makeText or setText resolves to text.
	 */
	public static void showToastShort(Context mContext, int strH) {
		if (toast == null) {
			toast = Toast.makeText(mContext, strH, Toast.LENGTH_SHORT);
		} else {
			toast.setText(strH);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToastLong(Context mContext, int strH) {
		if (toast == null) {
			toast = Toast.makeText(mContext, strH, Toast.LENGTH_LONG);
		} else {
			toast.setText(strH);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	public static void showNetError(Context mContext) {
		if (toast == null) {
			toast = Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT);
		} else {
			toast.setText("网络连接失败");
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

}
