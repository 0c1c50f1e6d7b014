/*
 * Passes strings through unchanged in both directions. The empty string is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class StringSerializer implements AtomicSerializer
{

	public String serialize(Object value)
	{
		return String.valueOf(value);
	}

	public Object getDefaultValue()
	{
		return "";
	}

	public Object deserialize(String in, Class<?> cls)
	{
		return in;
	}
}
