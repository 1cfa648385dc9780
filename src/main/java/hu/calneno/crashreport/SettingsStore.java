/*
 * Looks up each key first among the system properties and then in settings.properties, which is
 * loaded once, on first use, and shared by every instance.
 */
package hu.calneno.crashreport;

import java.io.InputStream;
import java.util.Properties;

/**
 * Keeps the settings blob it is handed as it is, and answers each key from the app's plain
 * settings, settings.properties; a system property of the same name takes its place.
 */
public final class SettingsStore
{
	private static Properties plain;
	final String blob;

	public SettingsStore(String blob)
	{
		this.blob = blob;
	}

	public String getValue(String key)
	{
		return System.getProperty(key, plainSettings().getProperty(key));
	}

	private static synchronized Properties plainSettings()
	{
		if (plain == null)
		{
			plain = new Properties();
			// If the resource is missing or cannot be read, the exception is printed and plain
			// keeps whatever was loaded, possibly nothing; it is not loaded again, since plain is
			// already set.
			try (InputStream in = SettingsStore.class.getResourceAsStream("/settings.properties")) {
				plain.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return plain;
	}
}
