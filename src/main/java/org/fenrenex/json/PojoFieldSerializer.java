/*
 * Stores a field holding an arbitrary object as a nested JSON object by delegating to the mapper's
 * objectToJSon, and reads it back through jsonToObject with the declared field type as the
 * expected class.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * The default <tt>PojoFieldSerializer</tt> serializes a field value as a json object of a particular type.
 */
public class PojoFieldSerializer implements FieldSerializer {
	private final JSonMapper mapper;

	public PojoFieldSerializer(JSonMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public void serializeField(JSONObject jsonObject, String fieldName,
			Class<?> type, Type genericType, Object fieldValue) throws JSONException {
		// Passing the declared type means the class key is written only when the runtime class
		// differs from it.
		jsonObject.put(fieldName, mapper.objectToJSon(fieldValue, type));
	}

	@Override
	public Object deserializeField(JSONObject jsonObject, String fieldName,
			Class<?> type, Type genericType) throws JSONException {
		Object fieldValue;
		// A missing key and an explicit JSON null both give null here.
		if (jsonObject.has(fieldName)) {
			fieldValue = jsonObject.get(fieldName);
			if (fieldValue == JSONObject.NULL)
				fieldValue = null;
			else
				fieldValue = mapper.jsonToObject((JSONObject) fieldValue, type);
		} else
			fieldValue = null;

		return fieldValue;
	}

}
