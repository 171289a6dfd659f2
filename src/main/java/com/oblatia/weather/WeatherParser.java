/*
 * Static helpers for weather data: a compass reading in degrees becomes one of eight wind
 * directions, and DOM nodes are searched by child name or read as text or as a float.
 * parseNodeFloat reads its text through getNodeText, and a caller can pair findChildNode with
 * either to read a named child's value.
 */
package com.oblatia.weather;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.Logger;

public final class WeatherParser {

	public static WindDirection parseWindDirection(String windDirection) {
		WindDirection d = WindDirection.Unknown;
		try {
			int angle = Integer.parseInt(windDirection);
			// Angles from 23 to 337 fall into 45-degree sectors, and every other number, including
			// negatives and values past 360, counts as north. For example 90 gives E, 340 gives N
			// and 400 gives N; only text that parseInt rejects, null included, leaves Unknown.
			if (angle > 22 && angle < 338) {
				if (angle < 68) {
					d = WindDirection.NE;
				} else if (angle < 113) {
					d = WindDirection.E;
				} else if (angle < 158) {
					d = WindDirection.SE;
				} else if (angle < 203) {
					d = WindDirection.S;
				} else if (angle < 248) {
					d = WindDirection.SW;
				} else if (angle < 293) {
					d = WindDirection.W;
				} else if (angle < 338) {
					d = WindDirection.NW;
				}
			} else {
				d = WindDirection.N;
			}
		} catch (NumberFormatException e) {
			// an unparsable value stays Unknown
		}
		return d;
	}

	/**
	 * A node with its own value, such as a text node, returns that value; otherwise the first
	 * child's value is used, and a node with no children gives null.
	 */
	public static String getNodeText(Node node) {
		if (node.getNodeValue() != null) {
			return node.getNodeValue();
		} else {
			NodeList childNodes = node.getChildNodes();
			if (childNodes.getLength() > 0) {
				return childNodes.item(0).getNodeValue();
			}
		}
		return null;
	}

	/**
	 * Only direct children are searched; the first one whose name matches is returned, and null
	 * means none matched.
	 */
	public static Node findChildNode(Node node, String nodeName) {
		NodeList children = node.getChildNodes();
		int count = children.getLength();
		for (int j = 0; j < count; ++j) {
			Node n = children.item(j);
			if (nodeName.equals(n.getNodeName())) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Any failure, including null text from getNodeText, is logged and returned as 0, so a stored
	 * zero and a missing value look the same to callers.
	 */
	public static float parseNodeFloat(Node item) {
		try {
			return Float.parseFloat(getNodeText(item));
		} catch (Exception e) {
			Logger.error("node to float failed", e);
			return 0f;
		}
	}

}
