/*
 * Stand-in for the platform's property reader, which this project can't have:
 * reads the settings from the Properties it is given.
 */
package com.zalritro.platform.properties.reader;

import java.util.Properties;

public class TypedPropertyReader {

	private final Properties properties;

	public TypedPropertyReader(Properties properties) {
		this.properties = properties;
	}

	public String getString(String key) {
		return properties.getProperty(key);
	}
}
