/*
 * Writes an enum constant as its name and reads it back with Enum.valueOf on the given class. Null
 * is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;
import org.fenrenex.json.jsonorg.JSONException;

public class AtomicEnumSerializer implements AtomicSerializer
{

	@Override
	public String serialize(Object value) throws JSONException
	{
		return ((Enum<?>) value).name();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object deserialize(String in, Class<?> cls) throws JSONException
	{
		// An unknown name makes Enum.valueOf throw IllegalArgumentException.
		return Enum.valueOf((Class) cls, in);
	}

	@Override
	public Object getDefaultValue()
	{
		return null;
	}
}
