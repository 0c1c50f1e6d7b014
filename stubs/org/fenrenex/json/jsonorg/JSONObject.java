// Stand-in for the JSON.org reference JSONObject kept by the project under this package:
// an insertion-ordered map of names to values that writes JSON text. Called members only.
package org.fenrenex.json.jsonorg;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject
{
	/** The JSON null; equal to Java null and to itself. */
	public static final Object NULL = new Object()
	{
		@Override
		public boolean equals(Object o)
		{
			return o == null || o == this;
		}

		@Override
		public int hashCode()
		{
			return 0;
		}

		@Override
		public String toString()
		{
			return "null";
		}
	};

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject()
	{
	}

	/** Stores a value; a null value removes the name. Non-finite numbers are refused. */
	public JSONObject put(String key, Object value) throws JSONException
	{
		if (key == null)
			throw new JSONException("Null key");
		if (value == null) {
			map.remove(key);
			return this;
		}
		checkFinite(value);
		if (value instanceof CharSequence && !(value instanceof String))
			value = value.toString();
		map.put(key, value);
		return this;
	}

	public Object get(String key) throws JSONException
	{
		Object value = key == null ? null : map.get(key);
		if (value == null)
			throw new JSONException("JSONObject[" + quote(key) + "] not found");
		return value;
	}

	public String getString(String key) throws JSONException
	{
		return get(key).toString();
	}

	public long getLong(String key) throws JSONException
	{
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).longValue();
		try {
			return Long.parseLong(value.toString());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(value.toString());
			} catch (NumberFormatException e2) {
				throw new JSONException("JSONObject[" + quote(key) + "] is not a number");
			}
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException
	{
		Object value = get(key);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject");
	}

	public boolean has(String key)
	{
		return map.containsKey(key);
	}

	/** True when the name is absent or holds {@link #NULL}. */
	public boolean isNull(String key)
	{
		return NULL.equals(map.get(key));
	}

	public Iterator<String> keys()
	{
		return map.keySet().iterator();
	}

	public Writer write(Writer writer) throws JSONException
	{
		try {
			writer.write('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (!first)
					writer.write(',');
				first = false;
				writer.write(quote(e.getKey()));
				writer.write(':');
				writeValue(writer, e.getValue());
			}
			writer.write('}');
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

	static void writeValue(Writer writer, Object value) throws JSONException, IOException
	{
		if (value instanceof JSONObject)
			((JSONObject) value).write(writer);
		else if (value instanceof JSONArray)
			((JSONArray) value).write(writer);
		else
			writer.write(valueToString(value));
	}

	/** The JSON text of a value; a {@link JSONString} gives its own text, other objects a string. */
	public static String valueToString(Object value) throws JSONException
	{
		if (value == null || NULL.equals(value))
			return "null";
		if (value instanceof JSONString) {
			String text;
			try {
				text = ((JSONString) value).toJSONString();
			} catch (RuntimeException e) {
				throw new JSONException(e);
			}
			if (text == null)
				throw new JSONException("Bad value from toJSONString: null");
			return text;
		}
		if (value instanceof Number) {
			checkFinite(value);
			// Prints by toString, so 1.0 gives "1.0"; JSON.org trims trailing zeros and writes
			// "1".
			return value.toString();
		}
		if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray)
			return value.toString();
		// Maps, collections and arrays become quoted toString text here; JSON.org writes them as
		// JSON.
		return quote(value.toString());
	}

	private static void checkFinite(Object value) throws JSONException
	{
		if ((value instanceof Double && !Double.isFinite((Double) value))
				|| (value instanceof Float && !Float.isFinite((Float) value)))
			throw new JSONException("JSON does not allow non-finite numbers");
	}

	/** A quoted JSON string with the escapes JSON requires. */
	static String quote(String s)
	{
		if (s == null)
			return "\"\"";
		StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				// Escapes only control characters and U+2028/U+2029; JSON.org also escapes U+0080
				// to U+009F, U+2000 to U+20FF and the slash in "</".
				if (c < ' ' || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
