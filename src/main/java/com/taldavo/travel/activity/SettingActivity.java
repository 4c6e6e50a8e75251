/*
 * Builds the settings screen, where seven rows open other screens, start an update check or clear
 * the image cache. The BaseActivity hooks set the title and make this activity the click listener
 * for every row. An update check reads the installed versionCode and fetches the server's version
 * asynchronously. If the server's is newer, a dialog asks first, then update() registers the
 * download receiver and queues the APK with the system DownloadManager. On completion the receiver
 * finds the saved file and installs it only if its package name and signatures match the running
 * app; onDestroy unregisters the receiver.
 */
package com.taldavo.travel.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.CommonUtils;
import com.taldavo.travel.utils.FileUtils;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Installed versionCode, set by checkUpdate before the request goes out so onResponse can
	 * compare the server's number against it.
	 */
	private int version;
	private TextView tv_title;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void getIntentData() {
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的设置");
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.tv_1).setOnClickListener(this);
		findViewById(R.id.tv_2).setOnClickListener(this);
		findViewById(R.id.tv_3).setOnClickListener(this);
		findViewById(R.id.tv_4).setOnClickListener(this);
		findViewById(R.id.tv_5).setOnClickListener(this);
		findViewById(R.id.tv_6).setOnClickListener(this);
		findViewById(R.id.tv_7).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	/**
	 * Routes each row by view id; tv_2 and tv_6 both open WebActivity and differ only in the title
	 * extra they pass.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_1:
			startActivity(new Intent(this, ImageActivity.class));
			break;
		case R.id.tv_2:
			Intent termsIntent = new Intent(this, WebActivity.class);
			termsIntent.putExtra("title", "服务条款");
			startActivity(termsIntent);
			break;
		case R.id.tv_7:
			startActivity(new Intent(this, NewMessageRemindActivity.class));
			break;
		case R.id.tv_3:
			startActivity(new Intent(this, ReturnActivity.class));
			break;
		case R.id.tv_4:
			checkUpdate();
			break;
		case R.id.tv_5:
			clearCache();
			break;
		case R.id.tv_6:
			Intent aboutIntent = new Intent(this, WebActivity.class);
			aboutIntent.putExtra("title", "关于我们");
			startActivity(aboutIntent);
			break;
		}
	}

	/**
	 * The cache size is measured once, when the dialog is built, and the folder is deleted only
	 * when the right-hand button is pressed.
	 */
	private void clearCache() {
		// Declared final so the dialog listener can capture it; the directory is resolved through
		// the image loader's StorageUtils.
		final File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"PPTravel/Cache");
		MyAlertDialog.showAlertView(this, 0, "是否删除缓存",
				"缓存大小" + FileUtils.getFormatSize(FileUtils.getFolderSize(cacheDir)),
				"取消", "确认", new MyAlertDialog.OnAlertViewClickListener() {

					@Override
					public void right() {
						FileUtils.deleteFolderFile(cacheDir.getAbsolutePath(),
								false);
						MyToast.showToastShort(getSelf(), "删除成功");
					}

					@Override
					public void left() {
					}
				});
	}

	/**
	 * The check is numeric: installed versionCode 5 against server version 6 opens the update
	 * dialog, while 5 against 5, or a reply without the key (optInt gives 0), reports the current
	 * version as latest.
	 */
	private void checkUpdate() {
		showLoadingDialog();
		PackageManager packManager = getPackageManager();
		try {
			PackageInfo packageInfo = packManager.getPackageInfo(
					getPackageName(), 0);
			version = packageInfo.versionCode;
			OkHttpClientManager.getAsyn(HttpUrl.UPDATE,
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onFilish() {
							// Closes the loading dialog opened at the start of checkUpdate once
							// OkHttpClientManager calls onFilish.
							super.onFilish();
							dismissLoadingDialog();
						}

						@Override
						public void onError(Request request, Exception e) {
							MyToast.showToastShort(getSelf(), "检查失败");
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject object = new JSONObject(response);
								int newVersion = object.optInt("version");
								if (newVersion > version) {
									showUpdateDialog();
								} else {
									MyToast.showToastShort(getSelf(),
											"当前为最新版本");
								}
							} catch (JSONException e) {
								// A body that is not valid JSON lands here and gets the same
								// failure toast as a network error.
								MyToast.showToastShort(getSelf(), "检查失败");
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			// Reached when the package lookup or starting the request throws.
			MyToast.showToastShort(getSelf(), "检查失败");
			e.printStackTrace();
		}
	}

	/***
	 * 更新提示
	 * 
	 */
	protected void showUpdateDialog() {
		// Only the right-hand button starts the download; the left callback does nothing.
		MyAlertDialog.showAlertView(this, 0, "发现新版本", "是否更新", "取消", "确认",
				new MyAlertDialog.OnAlertViewClickListener() {

					@Override
					public void right() {
						update();
					}

					@Override
					public void left() {
					}
				});
	}

	/**
	 * Assigned in update() just before the receiver can run, because the receiver queries it.
	 */
	private DownloadManager manager;
	/**
	 * Registered in update() and unregistered in onDestroy; it installs on download completion and
	 * only reads the id array for notification clicks.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
				// -1 is the fallback id when the broadcast carries none.
				long id = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(id);

				// Only the first matching row is read, and the cursor is closed whether or not a
				// row was found.
				Cursor cur = manager.query(query);
				if (cur.moveToNext()) {
					// local_filename is the DownloadManager column holding the path where the file
					// was saved.
					String fileName = cur.getString(cur
							.getColumnIndex("local_filename"));
					if (fileName != null) {
						// Install runs only when the downloaded archive passes
						// isSignedLikeThisApp; otherwise an update-failed toast is shown.
						if (isSignedLikeThisApp(fileName)) {
							CommonUtils.install(getSelf(), fileName);
						} else {
							MyToast.showToastShort(getSelf(), "更新失败");
						}
					}
				}
				cur.close();
				break;
			case DownloadManager.ACTION_NOTIFICATION_CLICKED:
				intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
				break;
			}
		}
	};

	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name and has signatures equal to the installed ones; any exception yields
	 * false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays pairwise, so a different count or order
			// also fails.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The receiver is registered before the download is queued so the completion broadcast has a
	 * listener when it arrives.
	 */
	private void update() {

		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
			registerReceiver(receiver, filter);

			manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

			Uri uri = Uri.parse(HttpUrl.HOST + "/qlx/app/PPtravel.apk");
			DownloadManager.Request request = new DownloadManager.Request(
					uri);
			request.setVisibleInDownloadsUi(true);
			// Saves to a fixed name at the root of external storage; the receiver later reads this
			// path back from the download row.
			request.setDestinationUri(Uri.fromFile(new File(Environment
					.getExternalStorageDirectory().getAbsoluteFile()
					+ "/PPtravel.apk")));

			// The notification shows while downloading and stays after completion.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			manager.enqueue(request);
		} catch (Exception e) {
			// A failure to register, build the request or enqueue ends in an update-failed toast.
			MyToast.showToastShort(getSelf(), "更新失败");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if update() never registered the receiver, so the exception is
		// swallowed.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
