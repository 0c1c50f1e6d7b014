package org.fenrenex.logging;

/**
 * A simple logging factory interface.
 */
public interface G4ALoggerFactory {
	/**
	 * Returns the logger used by G4ALogger.getLogger(String) when set as the factory.
	 */
	public G4ALogger createLogger(String name);
}
