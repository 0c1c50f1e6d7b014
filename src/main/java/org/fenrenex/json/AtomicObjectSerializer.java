/*
 * Stores a root object as a JSON object with a single "value" key holding the AtomicSerializer's
 * string, and reads it back from that key for the requested class.
 */
package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Serializes a class that has an AtomicSerializer for a root object.
 */
public class AtomicObjectSerializer implements ObjectSerializer
{

    private static final String VALUE_KEY = "value";

    private final AtomicSerializer serializer;

    public AtomicObjectSerializer(AtomicSerializer serializer)
    {
        this.serializer = serializer;
    }

    @Override
    public void toJSon(Object instance, JSONObject dest) throws JSONException
    {
        dest.put(VALUE_KEY, serializer.serialize(instance));
    }

    @Override
    public Object fromJSon(JSONObject src, Class<?> instanceClass) throws JSONException
    {
        String str = src.getString(VALUE_KEY);
        return serializer.deserialize(str, instanceClass);
    }

}
