package org.fenrenex.json.serializer;

import java.lang.reflect.Type;

import org.fenrenex.json.FieldSerializer;
import org.fenrenex.json.JSonMapper;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Serializes an enumeration field. Also needs to store the actual enumeration
 * class to handle sub-classes of enums
 */
public class EnumSerializer implements FieldSerializer
{

	private final JSonMapper mapper;

	public EnumSerializer(JSonMapper mapper)
	{
		this.mapper = mapper;
	}

	@Override
	public void serializeField(JSONObject out, String fieldName, Class<?> fieldType, Type genericType, Object fieldValue)
			throws JSONException
	{
		// check if the field can hold any enum type
		if (fieldType == Enum.class)
		{
			Class<?> subClass = ((Enum<?>) fieldValue).getDeclaringClass();
			// A field declared as plain Enum also needs the concrete class, stored under "@c-"
			// plus the field name.
			out.put("@c-" + fieldName, mapper.toJSonClass(subClass));
		}

		out.put(fieldName, ((Enum<?>) fieldValue).name());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object deserializeField(JSONObject in, String fieldName, Class<?> fieldType, Type genericType)
			throws JSONException
	{
		// get throws JSONException if the key is missing.
		Object fieldValue = in.get(fieldName);

		if (fieldValue == JSONObject.NULL)
		{
			return null;
		}
		else
		{
			// check if a real class has been stored
			if (in.has("@c-" + fieldName))
			{
				String realClassName = in.getString("@c-" + fieldName);
				if (realClassName != null)
				{
					// load the stored enum class
					try
					{
						// The class is resolved by the mapper that wrote its name (a leading dot
						// stands for the root package) and checked to be an enum before it
						// replaces the declared type.
						Class<?> storedClass = mapper.forName(realClassName);
						if (!Enum.class.isAssignableFrom(storedClass))
						{
							throw new JSONException("Not an enum class: " + realClassName);
						}
						fieldType = storedClass;
					}
					catch (ClassNotFoundException e)
					{
						throw new JSONException(e);
					}
				}
			}

			// The name must match a constant exactly, otherwise IllegalArgumentException.
			return Enum.valueOf((Class<Enum>) fieldType, (String) fieldValue);
		}
	}

}
