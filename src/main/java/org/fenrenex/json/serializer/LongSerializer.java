/*
 * Writes a long as unsigned hexadecimal and reads it back in two 32-bit halves. Zero is the
 * default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.json.AtomicSerializer;

public class LongSerializer implements AtomicSerializer
{

	private final static Long DEFAULT_VALUE = 0L;

	public String serialize(Object aValue)
	{
		long value = (Long) aValue;
		return Long.toHexString(value);
	}

	public Object deserialize(String in, Class<?> cls)
	{
		return deserialize(in);
	}

	public static long deserialize(String data)
	{
		// Padding ensures at least 16 digits. For -1, "ffffffffffffffff" splits into two halves of
		// 4294967295, which sum back to -1.
		String x = "000000000000000" + data;
		int len = x.length();

		String a = x.substring(len - 8);
		String b = x.substring(len - 16, len - 8);

		return Long.parseLong(a, 16) + (Long.parseLong(b, 16) << 32);
	}

	public Object getDefaultValue()
	{
		return DEFAULT_VALUE;
	}
}
