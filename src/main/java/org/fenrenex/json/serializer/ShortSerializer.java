/*
 * Writes a short in decimal and parses it with Short.valueOf, which throws NumberFormatException
 * when out of range. Zero is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class ShortSerializer implements AtomicSerializer
{

	private final static Short DEFAULT_VALUE = (short) 0;

	public String serialize(Object value)
	{
		return String.valueOf(value);
	}

	public Object deserialize(String in, Class<?> cls)
	{
		return Short.valueOf(in);
	}

	public Object getDefaultValue()
	{
		return DEFAULT_VALUE;
	}
}
