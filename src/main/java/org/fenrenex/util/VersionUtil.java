package org.fenrenex.util;

/**
 * A class declares its version with a public static long field VERSION; without one it is at
 * version 0.
 */
public class VersionUtil {

	public static long getVersion(Class<?> cls) {
		try {
			// getField also finds a public VERSION inherited from a superclass or interface.
			return cls.getField("VERSION").getLong(null);
		} catch (ReflectiveOperationException e) {
			return 0L;
		}
	}
}
