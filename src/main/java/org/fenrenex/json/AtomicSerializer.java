package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;

/**
 * A class that can be added to the JSonMapper to provide custom serialization of a class.
 */
public interface AtomicSerializer
{

    public String serialize(Object instance) throws JSONException;

    public Object deserialize(String value, Class<?> instanceClass) throws JSONException;

    /**
     * Null means there is no default, so the field is always written and is required when read.
     */
    public Object getDefaultValue();

}
