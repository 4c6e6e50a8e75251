/*
 * Callback pair for one payment: startPay before it begins, endPay with its outcome.
 */
package com.taldavo.travel.alipay;

/**
 * 支付回调: endPay 的结果 0 支付失败, 1 支付成功, 2 支付结果确认中
 */
public interface PayLinstener {
	void startPay();

	void endPay(int result);
}
