/*
 * Plain holder pairing a region code with its display name, read by the location list adapter and
 * the filter bar.
 */
package com.melnodex.entity;

/**
 * 地区：编码与名称
 */
public class LocationItem {

	private String locationCode;
	private String name;

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
