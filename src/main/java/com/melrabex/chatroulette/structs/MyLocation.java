package com.melrabex.chatroulette.structs;

/**
 * Where the device is, as found by AppUtils.fetchLocationAsync (IP lookup) or picked in the
 * settings: coordinates (-1/0 when unknown), two-letter country code, region and city.
 */
public final class MyLocation {
	public final double lat;
	public final double lon;
	public final String countryCode;
	public final String region;
	public final String city;
	/** The code sent with the first login (FirstTimeLoginActivity.inviteCode): the country code. */
	public final String locationCode;

	public MyLocation(double lat, double lon, String countryCode, String region, String city) {
		this.lat = lat;
		this.lon = lon;
		this.countryCode = countryCode;
		this.region = region;
		this.city = city;
		this.locationCode = countryCode;
	}
}
