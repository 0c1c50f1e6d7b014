/*
 * Lets a FieldSerializer handle a whole object by storing it as one fixed-named field of the
 * destination JSON object, passing the object's runtime class as the field class.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Serializes a class as a single field, with the name of the field known.
 */
public class FieldObjectSerializer implements ObjectSerializer
{

    private final FieldSerializer serializer;

    private final String fieldName;

    public FieldObjectSerializer(FieldSerializer serializer, String fieldName)
    {
        this.serializer = serializer;
        this.fieldName = fieldName;
    }

    @Override
    public void toJSon(Object instance, JSONObject dest) throws JSONException
    {
        Class<?> fieldClass = instance.getClass();
        // No generic type is known for a root object, so field serializers fall back to runtime
        // classes; ArraySerializer, for one, then uses the array's runtime component class.
        Type fieldType = null;
        serializer.serializeField(dest, fieldName, fieldClass, fieldType, instance);
    }

    @Override
    public Object fromJSon(JSONObject src, Class<?> instanceClass) throws JSONException
    {
        return serializer.deserializeField(src, fieldName, instanceClass, null);
    }

}
