package org.fenrenex.logging;

/**
 * JMX interface to one G4ALogger.
 */
public interface G4ALoggerMBean {

	public String getLogLevel();

	/**
	 * Accepts a LogLevel constant name.
	 */
	public void setLogLevel(String level);

}
