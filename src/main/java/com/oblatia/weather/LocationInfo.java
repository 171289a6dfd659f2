/*
 * Holds a place's names, code and coordinates; the coordinates start at -360, outside any valid
 * range. toString gives the city alone, or "City, Region" when a region is set, and getSubtitle
 * joins the region and country.
 */
package com.oblatia.weather;

import tiny.lib.misc.utils.StringUtils;

public final class LocationInfo {
	
	public String city;
	public String region;
	public String country;
	public String code;
	
	private String cachedSubtitle;
	
	public float latitude = -360;
	public float longitude = -360;
	
	@Override
	public final String toString()
	{
		return StringUtils.isEmpty(region) ? city : city + ", " + region;
	}
	
	/**
	 * Computed on the first call and cached, so later changes to region or country are not
	 * reflected; with neither set, it returns an empty string.
	 */
	public final String getSubtitle()
	{
		if (cachedSubtitle != null) {
			return cachedSubtitle;
		}
		
		boolean hasCountry = !StringUtils.isEmpty(country);
		boolean hasRegion = !StringUtils.isEmpty(region);
		
		if (!hasCountry && !hasRegion) {
			cachedSubtitle = "";
		} else {
			if (hasCountry && hasRegion) {
				cachedSubtitle = region + ", " + country;
			} else if (hasCountry) {
				cachedSubtitle = country;
			} else {
				cachedSubtitle = region;
			}
		}
		return cachedSubtitle;
	}

}
