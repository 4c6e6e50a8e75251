/*
 * Runs an Alipay payment by building the order string from subject, body and price, calling
 * PayTask on a new background thread, and posting the parsed outcome back to the main looper.
 * startPay fires on the caller's thread before the thread starts, and endPay then always follows
 * on the main thread with 0, 1 or 2.
 */
package com.taldavo.travel.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付: 生成订单信息, 在子线程调用 PayTask, 在主线程回调支付结果
 */
public class AlipayUtils {
	private Activity activity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AlipayUtils(Activity activity) {
		this.activity = activity;
	}

	public void pay(String subject, String body, String price, final PayLinstener linstener) {
		final String orderInfo = getOrderInfo(subject, body, price);
		linstener.startPay();
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// Blocks until the payment screen returns its result string, which is why it runs
				// off the main thread.
				final String result = alipay.pay(orderInfo, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						linstener.endPay(getResult(result));
					}
				});
			}
		}).start();
	}

	/**
	 * resultStatus 9000 支付成功, 8000 支付结果确认中, 其他为支付失败
	 */
	private int getResult(String result) {
		String status = getValue(result, "resultStatus");
		if ("9000".equals(status)) {
			return 1;
		} else if ("8000".equals(status)) {
			return 2;
		}
		return 0;
	}

	private String getValue(String content, String key) {
		// Expects pairs such as resultStatus={9000}, and returns the text between the brace after
		// the key and the next closing brace, here "9000"; a missing key gives null, which
		// getResult maps to 0.
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		return content.substring(start, content.indexOf("}", start));
	}

	private String getOrderInfo(String subject, String body, String price) {
		String orderInfo = "out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		// Ten digits for month, day, hour, minute and second, followed by a random 0 to 99999 with
		// no padding, so the number is 11 to 15 characters long.
		return format.format(new Date()) + new Random().nextInt(100000);
	}
}
