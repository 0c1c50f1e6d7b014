/*
 * Writes an int in decimal and parses it with Integer.valueOf. Bad or out-of-range text throws
 * NumberFormatException; zero is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class IntSerializer implements AtomicSerializer
{

	private final static Integer DEFAULT_VALUE = 0;

	public String serialize(Object value)
	{
		return String.valueOf(value);
	}

	public Object deserialize(String in, Class<?> cls)
	{
		return Integer.valueOf(in);
	}

	public Object getDefaultValue()
	{
		return DEFAULT_VALUE;
	}
}
