/*
 * Plain record of a released order whose field names match the server keys directly, so it needs
 * no @SerializedName mapping; unlike Order, its state code is an int.
 */
package com.taldavo.travel.model;

public class Release {
	public int id;
	public int user_id;
	public int num;
	public String order_img;
	public int cont_id;
	public int del;
	public String latitude;
	public String longitude;
	public int impor;
	public String start_time; // 日期
	public String end_time; // 日期
	public String start_city;
	public String end_city;
	public String cont_price;
	public String cont_time; // 总时间
	public String img;
	public String title;
	public String order_id;
	public String create_time;
	// 0待接单 1待付款 2待行程 3待评价 4待回评 5已完成 6待取消 7已取消
	public int state;
}
