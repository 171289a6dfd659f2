/*
 * A weather record persisted as an Entity. UpdateTask fills locationHash and provider after a
 * fetch, and lastUpdate, compared against System.currentTimeMillis, must be positive for a fetched
 * record to be accepted.
 */
package com.oblatia.weather;

import tiny.lib.sorm.Entity;

import unnamed.TypeDescription;

@TypeDescription(hidden = true)
public class WeatherInfo extends Entity {
	
	public long lastUpdate;
	
	public int condition;
	public String conditionText;
	public String conditionRaw;
	
	public float temp;
	public float tempFeel;
	public String tempUnit;
	
	public float wind;
	public WindDirection windDir;
	public String windUnit;
	
	public String locationName;
	public String locationHash;
	/**
	 * Id of the provider that delivered the record.
	 */
	public String provider;
	public String forecastUrl;
	
}
