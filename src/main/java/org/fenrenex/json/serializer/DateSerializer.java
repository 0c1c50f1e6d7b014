/*
 * Converts Dates to and from text with a DateFormat. The no-argument constructor also keeps a
 * second pattern, without the comma after the year, which is used as a fallback when reading.
 */
package org.fenrenex.json.serializer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fenrenex.json.AtomicSerializer;
import org.fenrenex.json.jsonorg.JSONException;

public class DateSerializer implements AtomicSerializer
{

	private final DateFormat format;

	private final DateFormat formatOld;

	public DateSerializer(DateFormat format)
	{
		this.format = format;
		this.formatOld = null;
	}

	public DateSerializer()
	{
		format = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss aa", Locale.US);
		formatOld = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aa", Locale.US);
	}

	/**
	 * Both methods are synchronized because the shared DateFormat instances keep parsing state
	 * between calls.
	 */
	public synchronized String serialize(Object value)
	{
		return format.format((Date) value);
	}

	@Override
	public synchronized Object deserialize(String in, Class<?> cls) throws JSONException
	{
		try
		{
			return format.parse(in);
		}
		catch (ParseException e)
		{
			// A serializer built with a caller's format has no fallback pattern, so the first
			// parse failure is final.
			if (formatOld == null)
				throw new JSONException(e);
			try
			{
				return formatOld.parse(in);
			}
			catch (ParseException e2)
			{
				throw new JSONException(e2);
			}
		}
	}

	public Object getDefaultValue()
	{
		return null;
	}
}
