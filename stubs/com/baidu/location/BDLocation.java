/**
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location.BDLocation): one fix. A failed
 * fix has the SDK's failure coordinates (4.9E-324) and no address.
 */
package com.baidu.location;

public class BDLocation {
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	float radius;
	String province, city, district, street;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
