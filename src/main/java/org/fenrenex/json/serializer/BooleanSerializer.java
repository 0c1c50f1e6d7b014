/*
 * Writes a Boolean as the text true or false. Only the exact, case-sensitive text true reads back
 * as true. FALSE is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class BooleanSerializer implements AtomicSerializer
{

	public String serialize(Object value)
	{
		final boolean x = (Boolean) value;
		return x ? "true" : "false";
	}

	public Object deserialize(String in, Class<?> cls)
	{
		return in.equals("true");
	}

	public Object getDefaultValue()
	{
		return Boolean.FALSE;
	}
}
