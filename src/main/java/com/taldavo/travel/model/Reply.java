/*
 * Plain record of one reply with its commer_name, commer_head, desc text and create_time.
 */
package com.taldavo.travel.model;

public class Reply {

	public String commer_name;
	public String commer_head;
	public String desc;
	public String create_time;

}
