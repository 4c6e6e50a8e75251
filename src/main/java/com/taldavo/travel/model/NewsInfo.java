/*
 * Plain record of a news item's id, cover, title, subhead and creatr_time string.
 */
package com.taldavo.travel.model;

public class NewsInfo {

	public int id;
	public String cover;
	public String title;
	public String subhead;
	public String creatr_time;
}
