/*
 * Writes a float with String.valueOf and parses it with Float.valueOf. Zero is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class FloatSerializer implements AtomicSerializer
{

	private final static Float DEFAULT_VALUE = 0.0F;

	public String serialize(Object value)
	{
		return String.valueOf(value);
	}

	public Object deserialize(String in, Class<?> cls)
	{
		return Float.valueOf(in);
	}

	public Object getDefaultValue()
	{
		return DEFAULT_VALUE;
	}
}
