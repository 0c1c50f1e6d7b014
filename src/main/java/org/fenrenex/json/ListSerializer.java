package org.fenrenex.json;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.json.jsonorg.JSONArray;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * We leave to each serializer to choose how to handle null, since a null may translate to null or to an empty
 * collection.
 */
public class ListSerializer implements FieldSerializer {
	/**
	 * Joined to the field name: a LinkedList in field "items" gets a sibling key "items-class" in
	 * the enclosing object.
	 */
	private static final String CLASS_KEY = "class";

	private final JSonMapper mapper;

	public ListSerializer(JSonMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public void serializeField(JSONObject jsonObject, String fieldName,
			Class<?> type, Type genericType, Object fieldValue) throws JSONException {
		// getClass is called first, so the value must not be null.
		Class<?> runtimeType = fieldValue.getClass();
		// ArrayList is what reading builds for abstract types, so its class is left out.
		if (runtimeType != ArrayList.class)
			jsonObject.put(fieldName + "-" + CLASS_KEY, mapper.toJSonClass(runtimeType));
		@SuppressWarnings("unchecked")
		final List<Object> list = (List<Object>) fieldValue;
		jsonObject.put(fieldName, serializeElements(list, genericType));
	}

	/**
	 * Serializes the list elements into a JSON array.
	 */
	protected Object serializeElements(List<?> fieldValue, Type genericType)
			throws JSONException {
		// check if we have an atomic serializer
		final Class<?> elemType = findElemType(genericType);
		final AtomicSerializer atomicSerializer;
		// Known only for a List with one plain class argument. A wildcard or type variable gives
		// null, so every element then carries its own class key.
		if (elemType != null)
			atomicSerializer = mapper.findAtomicSerializer(elemType);
		else
			atomicSerializer = null;

		// serialize the collection
		JSONArray jsonArray = new JSONArray();
		for (Object collectionObject : fieldValue) {
			if (collectionObject == null)
				jsonArray.put(JSONObject.NULL);
			else if (atomicSerializer != null)
				jsonArray.put(atomicSerializer.serialize(collectionObject));
			else
				jsonArray.put(mapper.objectToJSon(collectionObject, elemType));
		}
		return jsonArray;
	}

	/**
	 * Extracts the element type from a list
	 */
	private Class<?> findElemType(Type genericType) {
		if (genericType != null && genericType instanceof ParameterizedType) {
			final ParameterizedType parameterizedType = (ParameterizedType) genericType;
			final Type[] arguments = parameterizedType.getActualTypeArguments();
			if (arguments.length == 1) {
				final Type first = arguments[0];
				if (first instanceof Class<?>)
					return ((Class<?>) first);
			}
		}
		return null;
	}

	@Override
	public Object deserializeField(JSONObject jsonObject, String fieldName,
			Class<?> type, Type genericType) throws JSONException {
		try {
			if (!jsonObject.has(fieldName))
				return null;
			Object fieldValue = jsonObject.get(fieldName);
			if (fieldValue == JSONObject.NULL)
				return null;
			String classKey = fieldName + "-" + CLASS_KEY;
			if (jsonObject.has(classKey))
				// there is actually a type to instantiate
				type = mapper.forName(jsonObject.getString(classKey));
			else if ((type.getModifiers() & Modifier.ABSTRACT) != 0)
				// interfaces and abstract are handled as arraylists (unless otherwise
				// specified)
				type = ArrayList.class;
			// Needs an accessible no-argument constructor.
			List<?> collection = (List<?>) type.newInstance();
			deserializeElements(fieldValue, collection, genericType);
			return collection;
		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		} catch (InstantiationException e) {
			throw new JSONException(e);
		} catch (IllegalAccessException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Deserializes the elements of a JSON array into the passed list.
	 */
	protected void deserializeElements(Object fieldValue,
			List collection,
			Type genericType)
					throws JSONException {
		// check if we have an atomic serializer to apply
		final Class<?> elemType = findElemType(genericType);
		final AtomicSerializer atomicSerializer;
		if (elemType != null)
			atomicSerializer = mapper.findAtomicSerializer(elemType);
		else
			atomicSerializer = null;

		JSONArray array = (JSONArray) fieldValue;
		for (int i = 0, len = array.length(); i < len; i++) {
			Object element = array.get(i);
			final Object value;
			if (element == JSONObject.NULL)
				value = null;
			else {
				if (atomicSerializer != null)
					value = atomicSerializer.deserialize(element.toString(), elemType);
				else
					value = mapper.jsonToObject((JSONObject) element, elemType);
			}
			collection.add(value);
		}
	}
}
