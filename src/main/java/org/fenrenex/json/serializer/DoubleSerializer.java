/*
 * Writes a double with String.valueOf and parses it with Double.valueOf. Zero is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class DoubleSerializer implements AtomicSerializer
{

	private final static Double DEFAULT_VALUE = 0.0;

	public String serialize(Object value)
	{
		return String.valueOf(value);
	}

	public Object deserialize(String in, Class<?> cls)
	{
		return Double.valueOf(in);
	}

	public Object getDefaultValue()
	{
		return DEFAULT_VALUE;
	}
}
