/*
 * Plain user profile record; only amount is private, and it is read through getAmount, which
 * returns "0.00" when it is null or empty.
 */
package com.taldavo.travel.model;

import android.text.TextUtils;

public class UserInfo {
	public int id;
	public int sex;
	public String phone;
	private String amount;
	public int integral;
	public String guideNo;// 导游编号
	public String city;
	public String img;
	public String username;

	public String getAmount() {
		return TextUtils.isEmpty(amount) ? "0.00" : amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
