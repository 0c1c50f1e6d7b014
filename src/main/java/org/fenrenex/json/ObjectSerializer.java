package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * An <tt>ObjectSerializer</tt> translates an arbitrary object to json format, and back.
 */
public interface ObjectSerializer {
	/**
	 * Converts an object to JSON
	 * 
	 * @param objectValue the value to serialize
	 * @param jsonObject the json object where the elements should be placed
	 */
	void toJSon(Object objectValue, JSONObject jsonObject) throws JSONException;

	/**
	 * Converts a json object to a pojo
	 * 
	 * @param jsonObject the object to deserialize
	 * @param type the type to deserialize to
	 */
	Object fromJSon(JSONObject jsonObject, Class<?> type) throws JSONException;
}
