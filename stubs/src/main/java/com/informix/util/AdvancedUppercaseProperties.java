/*
 * Stand-in for the driver's com.informix.util.AdvancedUppercaseProperties (the maker's driver may
 * not be used): properties whose keys are case-insensitive, with typed readers.
 */
package com.informix.util;

import java.util.Properties;

public class AdvancedUppercaseProperties extends Properties {

	private static final long serialVersionUID = 1L;

	public AdvancedUppercaseProperties() {
	}

	public AdvancedUppercaseProperties(Properties defaults) {
		super(defaults);
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		return super.put(key.toString().toUpperCase(), value);
	}

	@Override
	public String getProperty(String key) {
		return super.getProperty(key.toUpperCase());
	}

	public int asInt(String key, int def) {
		String value = getProperty(key);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public int asInt(String key, String def) {
		return Integer.parseInt(getProperty(key, def).trim());
	}

	public boolean asBool(String key) {
		return asBool(key, "false");
	}

	public boolean asBool(String key, String def) {
		return Boolean.parseBoolean(getProperty(key, def).trim());
	}
}
