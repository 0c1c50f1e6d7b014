package org.fenrenex.util;

import java.util.Map;

/**
 * A persistent key-value store. Changes are made between startEdit and commitEdit.
 */
public interface PreferenceStore {

	/**
	 * Call before any put or remove; commitEdit ends the edit.
	 */
	void startEdit();

	void commitEdit();

	/**
	 * A null value removes the key.
	 */
	void putString(String key, String value);

	void putInt(String key, int value);

	void remove(String key);

	String getString(String key, String defaultValue);

	int getInt(String key, int defaultValue);

	Map<String, ?> getAll();
}
