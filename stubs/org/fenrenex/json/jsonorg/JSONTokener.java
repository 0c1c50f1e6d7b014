// Stand-in for the JSON.org reference JSONTokener kept by the project under this package:
// reads one JSON value from a text. Called members only.
package org.fenrenex.json.jsonorg;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class JSONTokener
{
	private static final int NONE = -2;

	private final Reader reader;
	private int back = NONE;
	private long position;

	public JSONTokener(Reader reader)
	{
		this.reader = reader;
	}

	public JSONTokener(String text)
	{
		this(new StringReader(text));
	}

	/**
	 * Reads the next value: a JSONObject, JSONArray, String, Boolean, {@link JSONObject#NULL} or a
	 * number (Integer, else Long, else Double).
	 */
	public Object nextValue() throws JSONException
	{
		int c = nextClean();
		switch (c) {
		case '"':
		case '\'':
			return nextString((char) c);
		case '{':
			return nextObject();
		case '[':
			return nextArray();
		case -1:
			throw error("Unexpected end of text");
		default:
			break;
		}
		StringBuilder sb = new StringBuilder();
		while (c > ' ' && ",:]}/\\\"'[{;=#".indexOf(c) < 0) {
			sb.append((char) c);
			c = read();
		}
		back = c;
		String s = sb.toString();
		if (s.equals("true"))
			return Boolean.TRUE;
		if (s.equals("false"))
			return Boolean.FALSE;
		if (s.equals("null"))
			return JSONObject.NULL;
		if (s.matches("-?\\d+")) {
			try {
				long l = Long.parseLong(s);
				return l == (int) l ? Integer.valueOf((int) l) : (Object) Long.valueOf(l);
			} catch (NumberFormatException e) {
				return Double.valueOf(s);
			}
		}
		if (s.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?"))
			return Double.valueOf(s);
		// Text that is neither a keyword nor a plain number is refused here, unlike JSON.org,
		// whose tokener returns such unquoted text as a String.
		throw error(s.isEmpty() ? "Missing value" : "Unexpected text '" + s + "'");
	}

	private JSONObject nextObject() throws JSONException
	{
		JSONObject result = new JSONObject();
		int c = nextClean();
		if (c == '}')
			return result;
		back = c;
		for (;;) {
			Object key = nextValue();
			if (!(key instanceof String))
				throw error("Expected a string key");
			if (nextClean() != ':')
				throw error("Expected ':' after a key");
			// A repeated name silently replaces the earlier value through put in this stub, unlike
			// JSON.org, which throws a duplicate key error while parsing an object.
			result.put((String) key, nextValue());
			c = nextClean();
			if (c == '}')
				return result;
			if (c != ',')
				throw error("Expected ',' or '}'");
		}
	}

	private JSONArray nextArray() throws JSONException
	{
		JSONArray result = new JSONArray();
		int c = nextClean();
		if (c == ']')
			return result;
		back = c;
		for (;;) {
			result.put(nextValue());
			c = nextClean();
			if (c == ']')
				return result;
			if (c != ',')
				throw error("Expected ',' or ']'");
		}
	}

	private String nextString(char quote) throws JSONException
	{
		StringBuilder sb = new StringBuilder();
		for (;;) {
			int c = read();
			if (c == -1 || c == '\n' || c == '\r')
				throw error("Unterminated string");
			if (c == quote)
				return sb.toString();
			if (c != '\\') {
				sb.append((char) c);
				continue;
			}
			c = read();
			switch (c) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				char[] hex = new char[4];
				for (int i = 0; i < 4; i++) {
					int h = read();
					if (Character.digit(h, 16) < 0)
						throw error("Bad \\u escape");
					hex[i] = (char) h;
				}
				sb.append((char) Integer.parseInt(new String(hex), 16));
				break;
			case '"':
			case '\'':
			case '\\':
			case '/':
				sb.append((char) c);
				break;
			default:
				throw error("Bad escape");
			}
		}
	}

	private int nextClean() throws JSONException
	{
		int c;
		do {
			c = read();
		} while (c >= 0 && c <= ' ');
		return c;
	}

	private int read() throws JSONException
	{
		if (back != NONE) {
			int c = back;
			back = NONE;
			return c;
		}
		try {
			int c = reader.read();
			if (c >= 0)
				position++;
			return c;
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	private JSONException error(String message)
	{
		return new JSONException(message + " at character " + position);
	}
}
