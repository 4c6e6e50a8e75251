/*
 * Serializable plain record of bank card fields, all public so they are read and written directly.
 */
package com.taldavo.travel.model;

import java.io.Serializable;

public class Bank implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	public String name;
	public String bank_name;
	public String bank_card;
	public String phone;
	
	

}
