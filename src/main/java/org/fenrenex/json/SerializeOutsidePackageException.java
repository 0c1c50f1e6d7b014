/*
 * JSONException subtype; PojoObjectSerializer.addFields catches it and rethrows it with field
 * details.
 */
package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;

public class SerializeOutsidePackageException extends JSONException
{

	private static final long serialVersionUID = -2336046868048967046L;

	public SerializeOutsidePackageException(String msg)
	{
		super(msg);
	}
}
