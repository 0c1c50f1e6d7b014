package org.fenrenex.json.jsonorg;

import java.io.StringWriter;

/**
 * A JSONStringer is a convenience class that uses a JSONWriter to build an
 * in-memory JSON text, and returns it as {@link #toString()}.
 * 
 */
public class JSONStringer extends JSONWriter
{

	public JSONStringer()
	{
		super(new StringWriter());
	}

	/**
	 * Returns the object as a JSON text.
	 * 
	 * @return The JSON text.
	 */
	@Override
	public String toString()
	{
		// Only returns text once the writer reaches mode 'd'; an unfinished text gives null.
		return (this.mode == 'd') ? this.writer.toString() : null;
	}
}
