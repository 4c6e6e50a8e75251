/*
 * Plain record of one integral entry: its ids, integral amount, date string and content text.
 */
package com.taldavo.travel.model;

public class Interal {

	public int id;
	public int uid;
	public int integral;
	public String date;
	public String content;
	
}
