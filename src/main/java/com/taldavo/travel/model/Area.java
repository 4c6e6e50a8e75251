/*
 * Plain holder for a city name and its sort key; PinyinComparator orders the list by this key.
 */
package com.taldavo.travel.model;

/**
 * 城市列表的一项：名称和拼音首字母
 */
public class Area {

	private String name;
	private String contactsSortKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactsSortKey() {
		return contactsSortKey;
	}

	public void setContactsSortKey(String contactsSortKey) {
		this.contactsSortKey = contactsSortKey;
	}

}
