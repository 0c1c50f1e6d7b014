package org.fenrenex.json;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * We leave to each serializer to choose how to handle null, since a null may translate to null or to an empty
 * collection.
 */
public class MapSerializer implements FieldSerializer {
	private final JSonMapper mapper;

	/** The key to store the class of the map */
	private static final String CLASS_KEY = "@c";

	/** The key to store the type of the key */
	private static final String KEY_CLASS = "@k";

	/** The key inside the json entry to store non atomic serializable keys */
	private static final String KEY = "@key";

	public MapSerializer(JSonMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public void serializeField(JSONObject jsonObject, String fieldName,
			Class<?> type, Type genericType, Object fieldValue) throws JSONException {
		Class<?> runtimeType = fieldValue.getClass();
		// build the map json object
		JSONObject jsonMap = new JSONObject();
		// HashMap is the default on read. The name is written in full, not through toJSonClass.
		if (runtimeType != HashMap.class)
			jsonMap.put(CLASS_KEY, runtimeType.getName());
		Map<?, ?> map = (Map<?, ?>) fieldValue;
		int counter = 0;
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			final Object key = entry.getKey();
			// Passed no expected class, so every value carries its class key. The entry object
			// also receives the key markers.
			final JSONObject jsonEntry = mapper.objectToJSon(entry.getValue(), null);
			// is the key atomically serializable?
			final Class<?> keyClass = key.getClass();
			final AtomicSerializer atomicSerializer = mapper.findAtomicSerializer(keyClass);
			if (atomicSerializer == null) {
				// the key is not atomic, store an index in the json object (plus the
				// value, in json format) and store key in json format
				final JSONObject jsonKey = mapper.objectToJSon(key, null);
				jsonEntry.put(KEY, jsonKey);
				jsonMap.put(String.valueOf(counter), jsonEntry);
			} else {
				// store the serialized key as primary index, store the key type, too, to
				// invoke the correct atomic serializer on
				// deserialization
				final String jsonKey = atomicSerializer.serialize(key);
				// The full key class name lets reading find the atomic serializer through forName.
				jsonEntry.put(KEY_CLASS, keyClass.getName());
				jsonMap.put(jsonKey, jsonEntry);
			}
			counter++;
		}
		jsonObject.put(fieldName, jsonMap);
	}

	@Override
	public Object deserializeField(JSONObject jsonObject, String fieldName,
			Class<?> type, Type genericType) throws JSONException {
		// build the map json object
		Object fieldValue = jsonObject.get(fieldName);
		if (fieldValue == JSONObject.NULL) {
			return null;
		}

		JSONObject jsonMap = (JSONObject) fieldValue;

		try {
			// create the map to return
			if (jsonMap.has(CLASS_KEY)) {
				// there is actually a type to instantiate
				String className = jsonMap.getString(CLASS_KEY);
				type = mapper.forName(className);
			} else if ((type.getModifiers() & Modifier.ABSTRACT) != 0)
				// abstract and interface (tricky: info in "modifiers", not "interface")
				type = HashMap.class;
			@SuppressWarnings("unchecked")
			Map<Object, Object> result = (Map<Object, Object>) type.newInstance();
			// deseralize the entries
			for (Iterator<?> iterator = jsonMap.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				if (key.equals(CLASS_KEY))
					continue;
				JSONObject jsonEntry = (JSONObject) jsonMap.get(key);
				// Read with no expected class, so it relies on the entry's own class key.
				Object value = mapper.jsonToObject(jsonEntry, null);

				final Object finalKey;
				if (jsonEntry.has(KEY)) {
					// the index is not needed, the key is to be found in a separate field
					JSONObject jsonKey = jsonEntry.getJSONObject(KEY);
					finalKey = mapper.jsonToObject(jsonKey, null);
				} else {
					// the key is used as index, and the actual type is stored in another
					// field
					final String keyClassName = jsonEntry.getString(KEY_CLASS);
					final Class<?> keyClass = mapper.forName(keyClassName);
					final AtomicSerializer atomicSerializer = mapper.findAtomicSerializer(keyClass);
					// The entry's own JSON key is the serialized map key.
					finalKey = atomicSerializer.deserialize(key, keyClass);
				}
				result.put(finalKey, value);
			}
			return result;
		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		} catch (InstantiationException e) {
			throw new JSONException(e);
		} catch (IllegalAccessException e) {
			throw new JSONException(e);
		}
	}
}
