/*
 * Writes a char as a one-character string and reads back the first character. Null is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class CharSerializer implements AtomicSerializer
{

	public String serialize(Object value)
	{
		return String.valueOf(value);
	}

	public Object deserialize(String in, Class<?> cls)
	{
		// An empty string throws StringIndexOutOfBoundsException.
		return in.charAt(0);
	}

	public Object getDefaultValue()
	{
		return null;
	}
}
