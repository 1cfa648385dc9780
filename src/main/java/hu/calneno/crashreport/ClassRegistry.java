/*
 * Keeps a static map from class name to tag hash: register stores the hash, overwriting any
 * earlier one for that name, and labelFor reads it back as decimal text.
 */
package hu.calneno.crashreport;

import java.util.Hashtable;

/**
 * The tag hash of each class that made a log tag, by class name; crash reports label stack lines
 * with it. It is filled from Log2's own static init, so nothing here may log.
 */
public final class ClassRegistry
{
	/**
	 * Hashtable's methods are synchronized, so register and labelFor may be called from different
	 * threads.
	 */
	private static final Hashtable<String, Integer> hashes = new Hashtable<String, Integer>();

	public static void register(Class clazz, int hash)
	{
		hashes.put(clazz.getName(), Integer.valueOf(hash));
	}

	/** The tag hash of the named class as text, or null when that class made no tag */
	public static String labelFor(String className)
	{
		Integer hash = hashes.get(className);
		return hash == null ? null : hash.toString();
	}
}
