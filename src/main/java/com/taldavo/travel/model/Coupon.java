/*
 * Serializable record of a coupon's name and its integer money amount.
 */
package com.taldavo.travel.model;

import java.io.Serializable;

/**
 * 优惠券
 *
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name;
	
	public int money;

}
