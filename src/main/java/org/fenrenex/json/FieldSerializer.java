package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Interface used by the JSonMapper to serialize or deserialize an instance field.
 */
public interface FieldSerializer 
{

    /**
     * Saves the field named by fieldName of classType fieldClass with actual value fieldValue to the
     * given destination JSONObject.
     * @throws JSONException 
     */
    void serializeField(JSONObject jsonObject, String fieldName, Class<?> fieldClass, Type type, Object fieldValue) throws JSONException;

    /**
     * Returns the value of the field deserialised from the given JSONObject.
     * @throws JSONException 
     */
    Object deserializeField(JSONObject jsonObject, String fieldName, Class<?> fieldClass, Type type) throws JSONException;

}
