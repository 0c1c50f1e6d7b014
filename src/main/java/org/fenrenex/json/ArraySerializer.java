/*
 * Converts Java arrays held in fields to JSON arrays and back for the JSonMapper. Serializing may
 * add a "<field>@c" entry naming the runtime element class, and deserializing prefers that entry
 * over the declared field type when choosing which array to create. Each element becomes JSON
 * null, a nested JSON array, a string from the atomic serializer of the array's component class,
 * or an object built by the mapper; reading dispatches on those same kinds.
 */
package org.fenrenex.json;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONArray;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Serializes an array as a JSON Array. An element class tag is written when the
 * declared field type is not an array of the actual element class, to enable
 * deserialisation.
 */
public class ArraySerializer implements FieldSerializer
{

    private static final String ELEM_CLASS_SUFFIX = "@c";
    
    private final JSonMapper mapper;

    public ArraySerializer(JSonMapper mapper)
    {
        this.mapper = mapper;

    }

    @Override
    public void serializeField(JSONObject dest, String fieldName, Class<?> fieldType,
            Type genericType, Object fieldValue) throws JSONException
    {
        // fieldValue must be a non-null array; its runtime component type is compared with the
        // declared one.
        Class<?> elemClass = fieldValue.getClass().getComponentType();

        // For example, a field "names" declared Object[] holding a String[] gets "names@c":
        // "java.lang.String", and a field declared Object holding an int[] gets the tag "int".
        if (!fieldType.isArray() || fieldType.getComponentType() != elemClass) {
            dest.put(fieldName + ELEM_CLASS_SUFFIX, elemClass.getName());
        }

        dest.put(fieldName, serializeArray(fieldValue, getComponentType(fieldValue, genericType)));
    }

    private Type getComponentType(Object array, Type type)
    {
        // A generic array type such as T[] supplies its generic component type; otherwise the
        // runtime component class is used.
        return type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType() : array.getClass().getComponentType();
    }

    private JSONArray serializeArray(Object array, Type genericType) throws JSONException
    {
        JSONArray result = new JSONArray();
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            Object elem = Array.get(array, i);
            if (elem == null) {
                result.put(JSONObject.NULL);
            }
            else {
                Class<?> elemClass = elem.getClass();
                if (elemClass.isArray()) {
                    result.put(serializeArray(elem, getComponentType(elem, genericType)));
                }
                else {
                    Class<?> arrayClass = array.getClass().getComponentType();
                    // The serializer is looked up by the array's component class and is used only
                    // when the mapper treats the element's class as equivalent; other elements go
                    // through objectToJSon.
                    AtomicSerializer serializer = mapper.findAtomicSerializer(arrayClass);
                    if (serializer != null && mapper.isEquivalentClass(elemClass, arrayClass)) {
                        result.put(serializer.serialize(elem));
                    }
                    else {
                        result.put(mapper.objectToJSon(elem, arrayClass));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Object deserializeField(JSONObject src, String fieldName, Class<?> fieldType,
            Type fieldGenericType) throws JSONException
    {
        try {
            String classTag = fieldName + ELEM_CLASS_SUFFIX;
            Class<?> elemType;
            if (src.has(classTag)) {
                String componentType = src.getString(classTag);
                elemType = mapper.forName(componentType);
            }
            else {
                // Without a tag, the declared component type is used, or Object when the field is
                // not declared as an array.
                elemType = fieldType.isArray() ? fieldType.getComponentType() : Object.class;
            }
            Object serialized = src.get(fieldName);
            // A JSON null stored for the field deserializes to a null array.
            return serialized == JSONObject.NULL ?
                    null : deserializeArray((JSONArray) serialized, elemType);
        }
        catch (ClassNotFoundException e) {
            throw new JSONException(e);
        }
    }

    private Object deserializeArray(JSONArray array, Class<?> runtimeType) throws JSONException
    {
        int length = array.length();
        // Array.newInstance also handles primitive component types, and Array.set unboxes each
        // value into them.
        Object result = Array.newInstance(runtimeType, length);
        for (int i = 0; i < length; i++) {
            Object elem = array.get(i);
            Object deserializedValue;
            if (elem == JSONObject.NULL) {
                deserializedValue = null;
            }
            else if (elem instanceof String) {
                // String elements are read with the atomic serializer for the array's component
                // type, mirroring how serializeArray wrote them.
                deserializedValue = mapper.findAtomicSerializer(runtimeType).deserialize((String) elem, runtimeType);
            }
            else if (elem instanceof JSONArray) {
                // Nested arrays use the component type of the current element type, going one
                // level deeper per recursion.
                deserializedValue = deserializeArray((JSONArray) elem, runtimeType.getComponentType());
            }
            else {
                // This is an object
                deserializedValue = mapper.jsonToObject((JSONObject) elem, runtimeType);
            }
            Array.set(result, i, deserializedValue);
        }
        return result;
    }

}
