/*
 * Stores an EnumSet field as a long bit mask of its element ordinals under the field name, with
 * the enum class name under "@ec-" plus the field name. Reading loads that class, checks that it
 * is an enum, and rebuilds the set bit by bit.
 */
package org.fenrenex.json.serializer;

import java.lang.reflect.Type;
import java.util.EnumSet;

import org.fenrenex.json.FieldSerializer;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Serializes an EnumSet field as a bit mask of the element ordinals, together
 * with the name of the enum class.
 * </p>
 * It is assuming that all enum have an ordinal < 64.
 */
public class EnumSetSerializer implements FieldSerializer
{

	@Override
	public void serializeField(JSONObject out, String fieldName, Class<?> fieldType, Type genericType,
			Object fieldValue) throws JSONException
	{
		EnumSet<?> eset = (EnumSet<?>) fieldValue;

		Enum<?> first;

	    // An empty set has no element to give its enum class, so the first constant of its
	    // complement, which is every constant, is used instead.
	    if (eset.isEmpty())
	    	first = EnumSet.complementOf(eset).iterator().next();
	    else
	        first = eset.iterator().next();

		Class<?> eclass = first.getDeclaringClass();
		out.put("@ec-" + fieldName, eclass.getName());

		long flags = 0;
		for (Enum<?> e : eset)
		{
			int ordinal = e.ordinal();
			if (ordinal >= 64)
			{
				// Bits above 63 do not fit in a long.
				throw new RuntimeException("cannot serialize enum with ordinal >= 64: " + e);
			}

			// For example, a set holding the constants with ordinals 0 and 2 gives 1 | 4 = 5.
			flags |= 1L << ordinal;
		}

		out.put(fieldName, flags);
	}

	@Override
	public Object deserializeField(JSONObject in, String fieldName, Class<?> fieldType, Type genericType)
			throws JSONException
	{
		if (in.isNull(fieldName))
		{
			return null;
		}
		else
		{
			long value = in.getLong(fieldName);
			try
			{
				String className = in.getString("@ec-" + fieldName);
				// The class is loaded without running its static initializers.
				Class<?> loaded = Class.forName(className, false, EnumSetSerializer.class.getClassLoader());
				if (!Enum.class.isAssignableFrom(loaded))
				{
					throw new JSONException("Not an enum class: " + className);
				}
				Class<? extends Enum> eclass = (Class<? extends Enum>) loaded;
				EnumSet result = EnumSet.noneOf(eclass);
				Enum[] enumValues = eclass.getEnumConstants();
				int ordinal = 0;
				// Decoding 5: bit 0 adds ordinal 0, bit 1 is clear, and bit 2 adds ordinal 2. The
				// value then reaches 0 and the loop ends.
				while (value != 0)
				{
					if ((value & 1) == 1)
					{
						// A bit beyond the enum's constants means the mask does not match this
						// class.
						if (enumValues == null || ordinal >= enumValues.length)
						{
							throw new JSONException("Invalid enum ordinal " + ordinal + " for " + eclass.getName());
						}
						result.add(enumValues[ordinal]);
					}
					value = value >> 1;
					ordinal++;
				}
				return result;
			}
			catch (ClassNotFoundException e)
			{
				throw new JSONException(e);
			}
		}
	}
}
