/*
 * Process-wide application object. On start it records itself as the instance that getInstance
 * returns. It then sets up the image loader with a disk cache under PPTravel/Cache, with memory
 * and disk caching as the default, and starts push. It also holds location fields written
 * elsewhere, plus helpers for calling, dp conversion, screen width and logging out; otherLogin
 * shows a toast and then reuses loginOut.
 */
package com.taldavo.travel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.taldavo.travel.activity.LoginActivity;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.SharedPreferencesUtil;

import cn.jpush.android.api.JPushInterface;

public class PPApplication extends Application {

	private static PPApplication instance;

	/** 定位得到的当前城市、省份和地址 */
	public String currentCity;
	public String currentProvince;
	public String cuurentAddres;
	public static double lat;
	public static double lot;

	public static PPApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance returns this object for the rest of startup and
		// afterwards.
		instance = this;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, "PPTravel/Cache")))
				.defaultDisplayImageOptions(normalOptions()).build();
		ImageLoader.getInstance().init(config);
		JPushInterface.init(this);
	}

	public DisplayImageOptions normalOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void call(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		// NEW_TASK is needed when the context passed in is not an Activity, such as this
		// Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 is 15 +
		// 0.5 = 15.5, which gives 15; 3dp at 1.5 is 4.5 + 0.5 = 5.0, which gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 退出登录：清除登录信息，回到登录页 */
	public void loginOut(Activity activity) {
		// Clears the session by resetting the id and the type to 0 and the saved password to
		// empty; user_account is left as it is.
		SharedPreferencesUtil.putInteger("user_id", 0);
		SharedPreferencesUtil.putInteger("user_type", 0);
		SharedPreferencesUtil.putString("user_password", "");
		Intent intent = new Intent(activity, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK removes every activity in the task, so pressing back
		// on the login screen cannot reach a logged-in screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/** 账号在其他设备登录 */
	public void otherLogin(Activity activity) {
		MyToast.showToastLong(activity, "你的账号已在其他设备登录，请重新登录");
		loginOut(activity);
	}
}
