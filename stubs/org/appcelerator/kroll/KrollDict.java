// Stand-in for the Titanium SDK's KrollDict (the Titanium runtime can't be had here): a map of
// the properties the app's JavaScript hands to a proxy, with the typed getters the project calls.
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.titanium.util.TiConvert;

public class KrollDict extends HashMap<String, Object> {

	public KrollDict() {
		super();
	}

	public KrollDict(Map<? extends String, ? extends Object> map) {
		super(map);
	}

	public boolean containsKeyAndNotNull(String key) {
		return containsKey(key) && get(key) != null;
	}

	public String getString(String key) {
		return TiConvert.toString(get(key));
	}

	public boolean getBoolean(String key) {
		return TiConvert.toBoolean(get(key));
	}

	public Integer getInt(String key) {
		return TiConvert.toInt(get(key));
	}

	public Double getDouble(String key) {
		return TiConvert.toDouble(get(key));
	}

	public String[] getStringArray(String key) {
		Object value = get(key);
		if (value instanceof String[]) return (String[]) value;
		if (!(value instanceof Object[])) return null;
		Object[] values = (Object[]) value;
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) strings[i] = TiConvert.toString(values[i]);
		return strings;
	}
}
