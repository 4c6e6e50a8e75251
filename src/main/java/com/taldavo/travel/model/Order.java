/*
 * Serializable order record that Gson fills, where @SerializedName maps server keys such as
 * order_id, cont_id and cont_price onto descriptive field names. Besides the raw fields it offers
 * display getters. The phone and nickname getters turn null or empty into an empty string.
 * getIsCar turns the isCar flag into a sentence. getState turns the state code into a Chinese
 * status label, and its wording for code 1 depends on the logged-in user's type from UserManager.
 */
package com.taldavo.travel.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.taldavo.travel.utils.UserManager;

import java.io.Serializable;

public class Order implements Serializable{

	private static final long serialVersionUID = 7626761238855858620L;
	public int id;
	@SerializedName("order_id")
	public String orderNo;
	@SerializedName("phone")
	public String tel;
	@SerializedName("cont_id")
	public String guideId;
	public int num;
	@SerializedName("create_time")
	public String orderTime;
	@SerializedName("start_time")
	public String beginTime;
	@SerializedName("end_time")
	public String endTime;
	@SerializedName("start_city")
	public String beginAdr;
	@SerializedName("end_city")
	public String endAdr;
	@SerializedName("cont_time")
	public String totalTime;
	@SerializedName("conduct_id")
	public String guideNo;
	@SerializedName("name")
	public String guideNick;
	@SerializedName("username")
	public String touristNick;
	@SerializedName("is_car")
	public int isCar;
	@SerializedName("intention")
	public String intention;
	@SerializedName("cont_price")
	public String money;
	@SerializedName("img")
	public String url;
	
	@SerializedName("cimg")
	public String cImg;
	public String[] com_img;
	public String desc;
	
	public String getIsCar() {
		String strCar = "";
		// Only exactly 1 means the guide provides a car; 0 or any other value yields the no-car
		// text.
		if(isCar == 1){
			strCar = "需要导游提供车辆";
		}else{
			strCar = "不需导游提供车辆";
		}
		return strCar;
	}

	public String getTel() {
		return TextUtils.isEmpty(tel) ? "" : tel;
	}

	public String getTouristNick() {
		return TextUtils.isEmpty(touristNick) ? "" : touristNick;
	}

	public String getGuideNick() {
		return TextUtils.isEmpty(guideNick) ? "" : guideNick;
	}

	public String getState() {
		String mState = "";
		// A null state makes the string switch throw NullPointerException, so state must be set
		// before this is called; codes outside 0 to 7 reach default and return an empty string.
		switch (state) {
		case "0":
			mState = "待接单";
			break;
		case "1":
			// 导游端显示为已接单
			if(UserManager.getInstance().getType() == 2){
				mState = "已接单";
			}else{
				mState = "待付款";
			}
			break;
		case "2":
			mState = "待行程";
			break;
		case "3":
			mState = "待评价";
			break;
		case "4":
			mState = "待回评";
			break;
		case "5":
			mState = "已完成";
			break;
		case "6":
			mState = "待取消";
			break;
		case "7":
			mState = "已取消";
			break;

		default:
			break;
		}
		return mState;
	}

	// 0待接单 1待付款 2待行程 3待评价 4待回评 5已完成 6待取消 7已取消
	public String state;
	
	public void setState(String state) {
		this.state = state;
	}
	
}
