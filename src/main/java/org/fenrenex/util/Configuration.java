package org.fenrenex.util;

/**
 * Base class of the application configurations.
 */
public class Configuration {
}
