package com.oblatia.weather;

/**
 * N - North
 * NE - NorthEast
 * E - east 
 * SE - SouthEast 
 * S - south 
 * SW - SouthWest 
 * W - west 
 * NW - NorthWest 
 * Unknown - Unknown
 */
public enum WindDirection {
	/**
	 * Unknown covers directions that cannot be mapped to a compass point.
	 */
	N, NE, E, SE, S, SW, W, NW, Unknown
}
