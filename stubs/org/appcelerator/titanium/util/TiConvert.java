// Stand-in for the Titanium SDK's TiConvert: converts the values a script hands over.
package org.appcelerator.titanium.util;

import java.util.Map;

public class TiConvert {

	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	public static String toString(Map<String, Object> map, String key) {
		return toString(map.get(key));
	}

	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean) return (Boolean) value;
		if (value instanceof Number) return ((Number) value).intValue() != 0;
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public static boolean toBoolean(Map<String, Object> map, String key, boolean def) {
		return map.get(key) == null ? def : toBoolean(map.get(key));
	}

	public static double toDouble(Object value) {
		if (value instanceof Number) return ((Number) value).doubleValue();
		return Double.parseDouble(value.toString());
	}

	public static int toInt(Object value) {
		if (value instanceof Number) return ((Number) value).intValue();
		return (int) Double.parseDouble(value.toString());
	}

	public static int toInt(Map<String, Object> map, String key) {
		return toInt(map.get(key));
	}
}
