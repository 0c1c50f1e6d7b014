// Stand-in for the JSON.org reference JSONException kept by the project under this package:
// a checked exception for bad JSON text or values, written from its callers.
package org.fenrenex.json.jsonorg;

public class JSONException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JSONException(String message)
	{
		super(message);
	}

	public JSONException(Throwable cause)
	{
		super(cause);
	}
}
