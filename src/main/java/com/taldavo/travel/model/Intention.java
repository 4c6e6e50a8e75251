/*
 * Plain record of a listed item's cover, rank, vpid, names, comment count and view_info.
 */
package com.taldavo.travel.model;

public class Intention {
	
	public String cover;
	public int rank;
	public String vpid;
	public String names;
	public int commentNum;
	public String view_info;
}
