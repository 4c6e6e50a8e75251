package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu search SDK's PoiInfo (com.baidu.mapapi.search.core.PoiInfo): one place. */
public class PoiInfo {
	public String name;
	public String address;
	public String city;
}
