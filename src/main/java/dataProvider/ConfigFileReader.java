/*
 * Loads one properties file in the constructor and serves four settings through get. get turns a
 * missing or blank value into a RuntimeException that names the key and the file, and trims every
 * value it returns, so callers never receive null or surrounding spaces.
 */
package dataProvider;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads a suite's settings from its Configuration.properties, a path relative to the working
 * directory.
 */
public class ConfigFileReader {
	private final Properties properties = new Properties();
	private final String propertyFilePath;

	public ConfigFileReader(String propertyFilePath) {
		this.propertyFilePath = propertyFilePath;
		// A missing or unreadable file fails construction at once, with the path in the message,
		// so no reader ever holds an empty Properties.
		try (Reader reader = new FileReader(propertyFilePath)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new RuntimeException("Configuration.properties not found or unreadable at " + propertyFilePath, e);
		}
	}

	private String get(String key) {
		String value = properties.getProperty(key);
		// A value of only spaces, such as "binary_path= ", counts as missing just like an absent
		// key.
		if (value == null || value.trim().isEmpty())
			throw new RuntimeException(key + " not specified in " + propertyFilePath);
		return value.trim();
	}

	public String getDriverPath() {
		return get("driverPath");
	}

	public String getBinary_path() {
		return get("binary_path");
	}

	public String getApp_name() {
		return get("app_name");
	}

	public String getApplicationUrl() {
		return get("url");
	}
}
