/*
 * Converts plain objects to and from a JSONObject by reflection over their instance fields.
 * getFields collects, once per class, the fields of the class and its superclasses and caches
 * them. toJSon and fromJSon both walk that cached list. For each field, the mapper picks a
 * FieldSerializer from the declared field type, and that serializer writes or reads the JSON entry
 * named after the field.
 */
package org.fenrenex.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * This class is the central class that is used to serialize simple POJO
 * objects.
 * 
 */
public class PojoObjectSerializer implements ObjectSerializer
{

	/** The mapper we are 'attached' to */
	private final JSonMapper mapper;

	/** The cache of fields we have found */
	private final Map<Class<?>, List<Field>> fieldsByClass;

	public PojoObjectSerializer(JSonMapper mapper)
	{
		this.mapper = mapper;
		fieldsByClass = new IdentityHashMap<Class<?>, List<Field>>();
	}

	@Override
	public void toJSon(Object in, JSONObject out) throws JSONException
	{
		addFields(in, out);
	}

	/**
	 * Looks the class up by identity and collects its fields only on the first request, so later
	 * calls return the cached list.
	 */
	private List<Field> getFields(Class<?> cls)
	{
		List<Field> result = fieldsByClass.get(cls);

		if (result == null)
		{
			result = new ArrayList<Field>();
			collectFields(cls, result);
			fieldsByClass.put(cls, result);
		}

		return result;
	}

	private void addFields(Object in, JSONObject out) throws JSONException
	{
		// The runtime class is used, so fields declared by a subclass are written too.
		Class<?> cls = in.getClass();

		for (Field f : getFields(cls))
		{
			Object oval;
			try
			{
				oval = f.get(in);
			}
			catch (IllegalArgumentException e)
			{
				throw new JSONException(e);
			}
			catch (IllegalAccessException e)
			{
				throw new JSONException(e);
			}

			if (oval == null)
			{
				// A null value is written as JSONObject.NULL, so the key is still present in the
				// output.
				out.put(f.getName(), JSONObject.NULL);
			}
			else
			{
				Class<?> fieldType = f.getType();
				FieldSerializer fieldSerializer = mapper.findFieldSerializer(fieldType);
				try
				{
					fieldSerializer.serializeField(out, f.getName(), fieldType, f.getGenericType(), oval);
				}
				catch (SerializeOutsidePackageException e)
				{
					// Rethrown with the object's class, the field name and the field type, so the
					// failing field can be located.
					throw new JSONException("Cannot serialize outside package, object: " + in.getClass() + ", field: "
							+ f.getName() + ", type: " + f.getType());
				}
			}
		}
	}

	private void collectFields(Class<?> cls, List<Field> result)
	{
		if (cls == null || cls == Object.class || cls.isInterface())
		{
			return;
		}

		for (Field f : cls.getDeclaredFields())
		{
			if (!f.isSynthetic())
			{
				final int modifiers = f.getModifiers();

				// Static and transient fields are left out of both writing and reading.
				if ((modifiers & Modifier.TRANSIENT) == 0
						&& (modifiers & Modifier.STATIC) == 0)
				{
					f.setAccessible(true);
					result.add(f);
				}
			}
		}

		// Superclass fields are appended after the subclass's own fields; the walk stops at
		// Object, null or an interface.
		collectFields(cls.getSuperclass(), result);
	}

	@Override
	public Object fromJSon(JSONObject in, Class<?> cls) throws JSONException
	{
		try
		{
			// Requires a no-argument constructor that this class can call; otherwise the failure
			// surfaces as a JSONException.
			Object result = cls.newInstance();
			for (Field f : getFields(cls))
			{
				Class<?> fieldType = f.getType();
				FieldSerializer fieldSerializer = mapper.findFieldSerializer(fieldType);
				f.set(result, fieldSerializer.deserializeField(in, f.getName(), fieldType, f.getGenericType()));
			}
			return result;
		}
		catch (InstantiationException e)
		{
			throw new JSONException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new JSONException(e);
		}
	}
}
