/*
 * Writes a byte in decimal and parses it with Byte.valueOf. Out-of-range text such as 128 throws
 * NumberFormatException; zero is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class ByteSerializer implements AtomicSerializer
{

	private final static Byte DEFAULT_VALUE = (byte) 0;

	public String serialize(Object value)
	{
		return String.valueOf(value);
	}

	public Object deserialize(String in, Class<?> cls)
	{
		return Byte.valueOf(in);
	}

	public Object getDefaultValue()
	{
		return DEFAULT_VALUE;
	}
}
