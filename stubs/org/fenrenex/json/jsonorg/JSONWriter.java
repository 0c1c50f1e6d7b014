// Stand-in for the JSON.org reference JSONWriter kept by the project under this package (base of
// JSONStringer): the writer a JSON text goes to, and the mode of writing ('i' start, 'd' done).
// Nothing in the project writes through it, so it holds only what JSONStringer reads.
package org.fenrenex.json.jsonorg;

import java.io.Writer;

public class JSONWriter
{
	protected char mode = 'i';
	protected Writer writer;

	public JSONWriter(Writer writer)
	{
		this.writer = writer;
	}
}
