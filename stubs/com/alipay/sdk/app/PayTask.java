/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing stand-in: pay()
 * answers as the SDK does when the payer cancels (resultStatus 6001), so nothing is paid. Only a
 * test sets answerPaid, and then pay() answers paid (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static volatile boolean answerPaid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * isShowPayLoading is ignored here; in the Alipay SDK, true shows a loading dialog.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
