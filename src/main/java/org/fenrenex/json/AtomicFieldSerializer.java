/*
 * Serializes one field as a string through an AtomicSerializer, omits it when it equals the
 * serializer's default, and restores that default on read.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Converts an atomic field to JSON and back, using a given "atomic serializer", i.e. a class that
 * can serialise and deserialise a class.
 */
public class AtomicFieldSerializer implements FieldSerializer
{

    private final AtomicSerializer serializer;

    public AtomicFieldSerializer(AtomicSerializer serializer)
    {
        this.serializer = serializer;
    }

    @Override
    public void serializeField(JSONObject dest, String fieldName, Class<?> fieldClass, Type fieldType, Object fieldValue) throws JSONException
    {
        Object defaultValue = serializer.getDefaultValue();
        // A value equal to the default writes no key; with a default of 0 and a field value of 0,
        // nothing is added.
        if (defaultValue != null && defaultValue.equals(fieldValue)) {
            return;
        }

        dest.put(fieldName, serializer.serialize(fieldValue));
    }

    @Override
    public Object deserializeField(JSONObject src, String fieldName, Class<?> fieldType, Type fieldGenericType) throws JSONException
    {
        if (!src.has(fieldName)) {
            // No field
            Object defaultValue = serializer.getDefaultValue();
            // A missing key is only acceptable when a default exists, because serializeField
            // leaves out default values.
            if (defaultValue == null) {
                throw new JSONException ("Missing field '" + fieldName + "' and no default value for " + fieldType);
            }
            else {
                return defaultValue;
            }
        }
        else {
            Object obj = src.get(fieldName);
            // An explicit JSON null gives null; any other value is expected to be the string that
            // serializeField wrote.
            return obj == JSONObject.NULL ? null : serializer.deserialize((String) obj, fieldType);
        }
    }

}
