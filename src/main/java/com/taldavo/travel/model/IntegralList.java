/*
 * Wrapper whose goods list Gson fills from the server's JSON. Each entry is an Integral, and its
 * @SerializedName annotations map the snake_case keys goods_id, goods_name, order_id and
 * goods_price onto camelCase fields. Keys that already match, such as desc, img, time and
 * integral, need no annotation.
 */
package com.taldavo.travel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IntegralList {

	public List<Integral> goods;
	
	public class Integral{
		
		@SerializedName("goods_id")
		public int goodsId;
		
		public String desc;
		
		@SerializedName("goods_name")
		public String goodsName;
		
		public String img;
		
		public String time;
		
		@SerializedName("order_id")
		public String orderNo;
		
		@SerializedName("goods_price")
		public int goodsPrice;
		
		public int integral;
	}
}
