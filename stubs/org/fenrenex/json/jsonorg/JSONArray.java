// Stand-in for the JSON.org reference JSONArray kept by the project under this package:
// an ordered list of values that writes JSON text. Called members only.
package org.fenrenex.json.jsonorg;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class JSONArray
{
	private final List<Object> list = new ArrayList<Object>();

	public JSONArray()
	{
	}

	/** Appends a value; null is stored as {@link JSONObject#NULL}. */
	public JSONArray put(Object value)
	{
		list.add(value == null ? JSONObject.NULL : value);
		return this;
	}

	public int length()
	{
		return list.size();
	}

	public Object get(int index) throws JSONException
	{
		if (index < 0 || index >= list.size())
			throw new JSONException("JSONArray[" + index + "] not found");
		return list.get(index);
	}

	public Writer write(Writer writer) throws JSONException
	{
		try {
			writer.write('[');
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					writer.write(',');
				JSONObject.writeValue(writer, list.get(i));
			}
			writer.write(']');
			return writer;
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	/** The JSON text, or null if a value cannot be written. */
	@Override
	public String toString()
	{
		try {
			return write(new StringWriter()).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
