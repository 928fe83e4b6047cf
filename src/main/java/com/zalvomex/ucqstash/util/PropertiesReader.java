package com.zalvomex.ucqstash.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public final class PropertiesReader {

	private static final String DEFAULT_CONFIG_FILE_NAME = "app_config";

	private static final String CONFIG_FILE_NAME_EXTENSION = ".properties";

	private static PropertiesReader sInstance;

	private static String sFileName = DEFAULT_CONFIG_FILE_NAME;

	private ResourceBundle mResourceBundle;

	private PropertiesReader() {

	}

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @param context
	 *            the context.
	 * @return the singleton instance of this class.
	 * @throws IOException
	 *             thrown if failed to open the properties file.
	 */
	public static PropertiesReader getInstance(final Context context)
			throws IOException {
		synchronized (PropertiesReader.class) {
			InputStream is = null;
			try {
				// The file name is read only when the instance is first built, so setPropsName
				// must run before the first call to take effect.
				// The instance is kept only once its file has loaded, so a failed load is tried
				// again on the next call.
				if (sInstance == null) {
					PropertiesReader reader = new PropertiesReader();
					
					is = reader.getResource(sFileName + CONFIG_FILE_NAME_EXTENSION);
					
					reader.mResourceBundle = new PropertyResourceBundle(
							is);
					sInstance = reader;
				}
			} finally {
				// The bundle reads the whole stream in its constructor, so the stream can be
				// closed once the bundle is built.
				if (is != null)
					is.close();
			}
		}
		return sInstance;
	}

	/**
	 * Sets the properties file name.
	 * 
	 * @param fileName
	 *            the properties file name.
	 */
	public static void setPropsName(final String fileName) {
		synchronized (sFileName) {
			sFileName = fileName;
		}
	}

	public <T> T getProperty(final String key) {
		// Unchecked cast: a wrong type surfaces as ClassCastException at the caller, and an absent
		// key throws MissingResourceException.
		return (T) mResourceBundle.getObject(key);
	}

	/**
	 * Returns an input stream for the specified resource.
	 * 
	 * @param resourceName
	 *            resource name
	 * @return an input stream for the specified resource.
	 */
	private InputStream getResource(final String resourceName) {
		Log.d("[STASH]", "Resource name: " + resourceName);
		InputStream ins = null;
		try {
			// The next loader is tried only when a lookup throws, and a null result from a loader
			// is returned as is.
			ins = PropertiesReader.class.getClassLoader().getResourceAsStream(
					resourceName);
		} catch (Exception e) {
			try {
				ins = ClassLoader.getSystemClassLoader()
						.getResourceAsStream(resourceName);
			} catch (Exception ex) {
				try {
					ins = Thread.currentThread().getContextClassLoader()
							.getResourceAsStream(resourceName);
				} catch (Exception exept) {
					Log.e("[STASH]",
							"Error on loading class by reflection.The class might not be on the classpath or does not exist.",
							exept);
				}
			}
		}
		return ins;
	}
}
