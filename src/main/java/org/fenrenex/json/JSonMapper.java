package org.fenrenex.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.collection.Immutable;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.json.jsonorg.JSONTokener;
import org.fenrenex.json.serializer.AtomicEnumSerializer;
import org.fenrenex.json.serializer.BooleanSerializer;
import org.fenrenex.json.serializer.ByteSerializer;
import org.fenrenex.json.serializer.CardSerializer;
import org.fenrenex.json.serializer.DateSerializer;
import org.fenrenex.json.serializer.DoubleSerializer;
import org.fenrenex.json.serializer.EnumSerializer;
import org.fenrenex.json.serializer.EnumSetSerializer;
import org.fenrenex.json.serializer.FloatSerializer;
import org.fenrenex.json.serializer.IntSerializer;
import org.fenrenex.json.serializer.LongSerializer;
import org.fenrenex.json.serializer.ShortSerializer;
import org.fenrenex.json.serializer.StringSerializer;
import org.fenrenex.util.Base64;
import org.fenrenex.util.IOUtil;
import org.fenrenex.util.VersionUtil;

/**
 * This class is in charge of serializing / deserializing POJO trees to JSON. It has a default serialization format
 * valid for all POJOs, plus serializers for a number of classes that support a more compact and at the same time
 * richer format. More serialization methods can be plugged.
 * 
 * Atomic serializers can serialize objects that can be mapped to a JSON simple value (primitives, strings, etc). The
 * serializers are registered on the {@link JSonMapper#atomicSerializers}.
 * 
 * Field values (basic type or something else) can be serialized using a field serializer. The serializers are
 * registered on the {@link JSonMapper#fieldSerializers}. Field serializers typically deal with basic types or simple
 * collections, but can also deal with objects.
 * 
 * Serializers are looked up by the exact class first, then by walking up the superclass hierarchy.
 */
public class JSonMapper {
	/**
	 * This key contains the binary encoded serialized representation of the object in Base64 format.
	 */
	public static final String BINARY_KEY = "@b";

	/**
	 * This key should contain the the type of an object. It can be used to force a type that cannot be deduced purely
	 * from the java type or to add type information to a field (typically a collection).
	 */
	final static String CLASS_KEY = "@c";

	/**
	 * This key contains the version of an object.
	 */
	final static String VERSION_KEY = "@v";

	public static String EMPTY_LIST = "{\"@c\":\"java.util.ArrayList\",\"list\":[]}";

	/**
	 * The root package for the java objects that this mapper deals with. It is stripped from class names when
	 * converting to the JSON representation, and prepended to class names starting with a dot when converting from
	 * the JSON representation.
	 */
	private final String pkg;

	/**
	 * Classes listed here are mapped independently of the package
	 */
	private final Set<String> safeClasses;

	/**
	 * Packages listed here are mapped independently of the package
	 */
	private final Set<String> safePackages;

	/**
	 * Maps the object serializers to the proper class
	 */
	private final Map<Class<?>, ObjectSerializer> objectSerializers;

	/**
	 * Maps the field serializers to the proper class
	 */
	private final Map<Class<?>, FieldSerializer> fieldSerializers;

	/**
	 * Maps the atomic serializers to the proper class
	 */
	private final Map<Class<?>, AtomicSerializer> atomicSerializers;

	/**
	 * A static field serializer for arrays
	 */
	private final FieldSerializer arrayFieldSerializer;

	private final ObjectSerializer arrayObjectSerializer;

	/**
	 * Cache of immutable objects
	 */
	private final Map<Object, Object> immutableCache;

	/**
	 * Map of default values to be used when a properties is missing.
	 */
	private final Map<Class<?>, Object> defaultValues;

	/**
	 * The serializer for all enums
	 */
	private final AtomicSerializer atomicEnumSerializer;

	/**
	 * Flag that activates caching of immutable objects.
	 */
	private boolean memoizationEnabled;

	/**
	 * If set, it forces the limitation of serialization to the root package, and its subpackages
	 */
	private boolean limitOutputToPackage;

	/**
	 * If set, it forces the limitation of deserialization to the root package, and its subpackages
	 */
	private boolean limitInputToPackage;

	public JSonMapper() {
		this(null);
	}

	/**
	 * Initializes a serialization / deserialization object. Atomic serializers, field serializers and object
	 * serializers are initialized.
	 * 
	 * @param pkg The root package for the classes dealt with the mapper.
	 */
	public JSonMapper(String pkg) {
		this.pkg = pkg;

		safeClasses = new HashSet<>();
		safePackages = new HashSet<>();

		// initialize maps and serializers
		objectSerializers = new IdentityHashMap<Class<?>, ObjectSerializer>();
		fieldSerializers = new IdentityHashMap<Class<?>, FieldSerializer>();
		atomicSerializers = new IdentityHashMap<Class<?>, AtomicSerializer>();
		arrayFieldSerializer = new ArraySerializer(this);
		arrayObjectSerializer = new FieldObjectSerializer(arrayFieldSerializer, "array");
		immutableCache = new HashMap<Object, Object>();
		defaultValues = new HashMap<Class<?>, Object>();
		atomicEnumSerializer = new AtomicEnumSerializer();

		// add simple type serializers
		atomicSerializers.put(String.class, new StringSerializer());
		atomicSerializers.put(Integer.class, new IntSerializer());
		atomicSerializers.put(int.class, new IntSerializer());
		atomicSerializers.put(Long.class, new LongSerializer());
		atomicSerializers.put(long.class, new LongSerializer());
		atomicSerializers.put(Short.class, new ShortSerializer());
		atomicSerializers.put(short.class, new ShortSerializer());
		atomicSerializers.put(Byte.class, new ByteSerializer());
		atomicSerializers.put(byte.class, new ByteSerializer());
		atomicSerializers.put(Float.class, new FloatSerializer());
		atomicSerializers.put(float.class, new FloatSerializer());
		atomicSerializers.put(Double.class, new DoubleSerializer());
		atomicSerializers.put(double.class, new DoubleSerializer());
		atomicSerializers.put(Boolean.class, new BooleanSerializer());
		atomicSerializers.put(boolean.class, new BooleanSerializer());
		atomicSerializers.put(Card.class, new CardSerializer());
		atomicSerializers.put(Date.class, new DateSerializer());

		// Register field serializers for the atomic serializers
		for (Map.Entry<Class<?>, AtomicSerializer> entry : atomicSerializers.entrySet()) {
			final Class<?> key = entry.getKey();
			final AtomicSerializer value = entry.getValue();
			fieldSerializers.put(key, new AtomicFieldSerializer(value));
			objectSerializers.put(key, new AtomicObjectSerializer(value));
		}

		// create collection serializers
		ListSerializer listSerializer = new ListSerializer(this);
		CardListSerializer cardListSerializer = new CardListSerializer(this);
		MapSerializer mapSerializer = new MapSerializer(this);
		EnumSerializer enumSerializer = new EnumSerializer(this);
		EnumSetSerializer enumSetSerializer = new EnumSetSerializer();

		// add collection serializers to fields
		fieldSerializers.put(Object.class, new PojoFieldSerializer(this));
		fieldSerializers.put(List.class, listSerializer);
		fieldSerializers.put(ArrayList.class, listSerializer);
		fieldSerializers.put(LinkedList.class, listSerializer);
		fieldSerializers.put(Map.class, mapSerializer);
		fieldSerializers.put(TreeMap.class, mapSerializer);
		fieldSerializers.put(HashMap.class, mapSerializer);
		fieldSerializers.put(Enum.class, enumSerializer);
		fieldSerializers.put(Cards.class, cardListSerializer);
		fieldSerializers.put(EnumSet.class, enumSetSerializer);

		// build object serializers
		final FieldObjectSerializer listObjectSerializer = new FieldObjectSerializer(
				listSerializer, "list");
		final FieldObjectSerializer mapObjectSerializer = new FieldObjectSerializer(
				mapSerializer, "map");

		// add collection serializers to objects
		objectSerializers.put(Object.class, new PojoObjectSerializer(this));
		objectSerializers.put(List.class, listObjectSerializer);
		objectSerializers.put(ArrayList.class, listObjectSerializer);
		objectSerializers.put(LinkedList.class, listObjectSerializer);
		objectSerializers.put(Map.class, mapObjectSerializer);
		objectSerializers.put(TreeMap.class, mapObjectSerializer);
		objectSerializers.put(HashMap.class, mapObjectSerializer);
		objectSerializers.put(Enum.class, new FieldObjectSerializer(
				enumSerializer, "enum"));
		objectSerializers.put(Cards.class, new FieldObjectSerializer(
				cardListSerializer, "cards"));
		objectSerializers.put(EnumSet.class, new FieldObjectSerializer(
				enumSetSerializer, "enumset"));

		// add some default values
		defaultValues.put(Boolean.TYPE, Boolean.FALSE);
	}

	public void setMemoizationEnabled(boolean enabled) {
		this.memoizationEnabled = enabled;
	}

	public void clearCache() {
		immutableCache.clear();
	}

	public void addSafeClass(Class<?> clazz) {
		safeClasses.add(clazz.getName());
	}

	public void addSafePackage(Package pkg) {
		safePackages.add(pkg.getName());
	}

	protected void registerObjectSerializer(@SuppressWarnings("rawtypes") Class c, ObjectSerializer objectSerializer) {
		objectSerializers.put(c, objectSerializer);
	}

	protected void registerAtomicSerializer(
			@SuppressWarnings("rawtypes") Class c, AtomicSerializer atomicserializer) {
		atomicSerializers.put(c, atomicserializer);
	}

	protected void registerFieldSerializer(@SuppressWarnings("rawtypes") Class c, FieldSerializer fieldserializer) {
		fieldSerializers.put(c, fieldserializer);
	}

	/**
	 * Serializes an object into a writer using JSON. The class of the object is stored along with it.
	 */
	public void toJSon(Object object, Writer writer) throws IOException {
		toJSon(object, writer, null);
	}

	/**
	 * Serializes an object into a writer using JSON. The class is only stored if it differs from the passed type.
	 */
	public void toJSon(Object object, Writer writer, Class<?> type)
			throws IOException {
		try {
			if (object == null)
				writer.write("null");
			else
				objectToJSon(object, type).write(writer);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Exception generating JSON: " + e.getMessage());
		}
	}

	public String toJSon(Object entity) throws IOException {
		StringWriter stringWriter = new StringWriter();
		toJSon(entity, stringWriter);
		return stringWriter.toString();
	}

	public String toJSon(Object entity, Class<?> type) throws IOException {
		StringWriter stringWriter = new StringWriter();
		toJSon(entity, stringWriter, type);
		return stringWriter.toString();
	}

	/**
	 * Locates the much suitable object serializer.
	 */
	ObjectSerializer findObjectSerializer(Class<?> type) throws JSONException {
		if (type.isArray())
			return arrayObjectSerializer;

		ObjectSerializer objectSerializer = objectSerializers.get(type);
		if (objectSerializer != null)
			return objectSerializer;

		// walk up the superclass hierarchy to find something suited
		Class<?> walkingType = type;
		do {
			objectSerializer = objectSerializers.get(walkingType);
			if (objectSerializer != null)
				return objectSerializer;
			walkingType = walkingType.getSuperclass();
		} while (walkingType != null);
		throw new JSONException("Cannot find object serializer for " + type);
	}

	/**
	 * Find the most suitable field serializer
	 */
	FieldSerializer findFieldSerializer(Class<?> type) throws JSONException {
		if (type.isArray())
			return arrayFieldSerializer;

		FieldSerializer fieldSerializer = fieldSerializers.get(type);
		if (fieldSerializer != null)
			return fieldSerializer;

		// walk up the superclass hierarchy to find something suited
		Class<?> walkingType = type;
		do {
			fieldSerializer = fieldSerializers.get(walkingType);
			if (fieldSerializer != null)
				return fieldSerializer;
			walkingType = walkingType.getSuperclass();
		} while (walkingType != null);

		// fall back to the default serialization for everything Object
		fieldSerializer = fieldSerializers.get(Object.class);
		if (fieldSerializer != null)
			return fieldSerializer;

		throw new JSONException("Cannot find field serializer for " + type);
	}

	/**
	 * Find an atomic serializer
	 */
	AtomicSerializer findAtomicSerializer(Class<?> type) throws JSONException {
		if (Enum.class.isAssignableFrom(type))
			// enum serialization always handled as strings, so deal with them
			// in any case
			return atomicEnumSerializer;

		return atomicSerializers.get(type);
	}

	/**
	 * Translates a java type to a string to be put in the "class" field. The package root is stripped if it used java
	 * classes. Throws an exception if the package is set, the class doesn't fit the package hierarchy and the output
	 * has been limited to the package structure
	 */
	public String toJSonClass(Class<?> type) throws JSONException {
		String typeName = type.getName();
		if (pkg == null)
			return typeName;
		if (typeName.startsWith(pkg))
			return typeName.substring(pkg.length());
		if (limitOutputToPackage && !isSafeClass(typeName))
			throw new SerializeOutsidePackageException(
					"Cannot serialize outside package: " + typeName);
		return typeName;
	}

	private boolean isSafeClass(String typeName) {
		if (safeClasses.contains(typeName))
			return true;
		String packageName = typeName.substring(0, typeName.lastIndexOf('.'));
		if (safePackages.contains(packageName))
			return true;
		return false;
	}

	/**
	 * Whether a class named by Java serialization may be read when input is limited to the
	 * package: the root package and its subpackages, the safe classes and packages, and primitive
	 * arrays. An array of objects is judged by its element class.
	 */
	private boolean isInputClass(String typeName) {
		String name = typeName.replaceAll("^\\[+L|;$", "");
		return name.matches("\\[+[ZBCSIJFD]") || name.startsWith(pkg + ".") || isSafeClass(name);
	}

	/**
	 * Convert an object to JSON
	 * 
	 * @param object the object
	 * @param expectedClass the class the reader is expected to know; the class of the object is only stored if it
	 *        differs from this one
	 */
	public JSONObject objectToJSon(Object object, Class<?> expectedClass)
			throws JSONException {
		Class<?> objectType = object.getClass();

		JSONObject jsonObject = new JSONObject();

		// special case of binary object
		if (objectType.isAnnotationPresent(BinaryJSon.class)) {
			try {
				final byte [] data = IOUtil.serializeObject(object, true);
				jsonObject.put(BINARY_KEY, Base64.encode(data));
				return jsonObject;
			} catch (IOException e) {
				throw new JSONException(e);
			}
		}

		// version of the object, defaults to 0L
		long version = VersionUtil.getVersion(objectType);
		// serialize version if not zero
		if (version != 0L)
			jsonObject.put(VERSION_KEY, String.valueOf(version));
		// check if object type doesn't match expected
		if (objectType != expectedClass)
			jsonObject.put(CLASS_KEY, toJSonClass(objectType));
		findObjectSerializer(objectType).toJSon(object, jsonObject);
		return jsonObject;
	}

	/**
	 * Tests if the class passed is the same, primitive type or wrapper type
	 */
	boolean isEquivalentClass(Class<?> classA, Class<?> classB) {
		if (classA == classB)
			return true;

		if (classB.isPrimitive()) {
			if (classA == Integer.class && classB == Integer.TYPE)
				return true;
			else if (classA == Short.class && classB == Short.TYPE)
				return true;
			else if (classA == Long.class && classB == Long.TYPE)
				return true;
			else if (classA == Boolean.class && classB == Boolean.TYPE)
				return true;
			else if (classA == Character.class && classB == Character.TYPE)
				return true;
			else if (classA == Byte.class && classB == Byte.TYPE)
				return true;
			else if (classA == Float.class && classB == Float.TYPE)
				return true;
			else if (classA == Double.class && classB == Double.TYPE)
				return true;
			else
				return false;
		}

		return false;
	}

	public Object fromJSon(Reader reader) throws IOException {
		Object value = null;
		try {
			value = new JSONTokener(reader).nextValue();
			if (value == JSONObject.NULL)
				return null;

			return jsonToObject((JSONObject) value, null);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Exception parsing JSON: " + e.getMessage());
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new IOException("Not a JSONObject: " + value);
		}
	}

	/**
	 * Deserializes an object from json. The expected type is given as argument, and it is used as type, unless the json
	 * object contains a {@link JSonMapper#CLASS_KEY} property.
	 */
	@SuppressWarnings("unchecked")
	public <T> T fromJSon(Reader reader, Class<T> expectedClass)
			throws IOException {
		try {
			Object value = new JSONTokener(reader).nextValue();
			if (value == JSONObject.NULL)
				return null;

			return (T) jsonToObject((JSONObject) value, expectedClass);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Exception parsing JSON: " + e.getMessage());
		}
	}

	public Object fromJSon(String reader) throws IOException {
		return fromJSon(new StringReader(reader));
	}

	public <T> T fromJSon(String reader, Class<T> expectedClass)
			throws IOException {
		return fromJSon(new StringReader(reader), expectedClass);
	}

	/**
	 * Translates a json object into an object, knowing an expected class maybe contained int the object, or such a class
	 * may be assigned here. Useful to deserialize lists. The stored version of the object must match the current
	 * version of its class.
	 */
	public Object jsonToObject(JSONObject object, Class<?> expectedClass)
			throws JSONException {
		// special case of binary object
		if (object.has(BINARY_KEY)) {
			String data = object.getString(BINARY_KEY);
			try {
				// the classes in the data are held to the same package limits as those in JSON
				return IOUtil.deserializeObject(Base64.decode(data), true,
						limitInputToPackage ? this::isInputClass : null);
			} catch (IOException e) {
				throw new JSONException(e);
			}
		}

		// get the type of this object
		if (object.has(CLASS_KEY)) {
			String className = object.getString(CLASS_KEY);
			try {
				expectedClass = forName(className);
			} catch (ClassNotFoundException e) {
				throw new JSONException(e);
			}
		} else if (expectedClass == null)
			throw new JSONException(
					"No type indication and no type in JSON representation");

		// find the version, now or in the past
		long actualVersion = VersionUtil.getVersion(expectedClass);
		long storedVersion = 0L;
		if (object.has(VERSION_KEY))
			storedVersion = Long.parseLong(object.getString(VERSION_KEY));

		if (storedVersion != actualVersion)
			if (!convertVersion(object, storedVersion, actualVersion))
				throw new JSONException("Cannot convert " + expectedClass.getName()
						+ " from version " + storedVersion + " to " + actualVersion);

		Object result = findObjectSerializer(expectedClass).fromJSon(object, expectedClass);

		// cache immutable objects
		if (memoizationEnabled && expectedClass.getAnnotation(Immutable.class) != null) {
			Object o = immutableCache.get(result);
			if (o != null)
				return o;
			immutableCache.put(result, result);
		}

		return result;
	}

	/**
	 * Loads a class. If the classname starts with a dot (.) the package is prepended to the passed class
	 */
	@SuppressWarnings("rawtypes")
	public Class<?> forName(String className)
			throws ClassNotFoundException {
		Class<?> result;
		if (className.equals("int"))
			result = Integer.TYPE;
		else if (className.equals("byte"))
			result = Byte.TYPE;
		else if (className.equals("short"))
			result = Short.TYPE;
		else if (className.equals("long"))
			result = Long.TYPE;
		else if (className.equals("char"))
			result = Character.TYPE;
		else if (className.equals("float"))
			result = Float.TYPE;
		else if (className.equals("double"))
			result = Double.TYPE;
		else if (className.equals("boolean"))
			result = Boolean.TYPE;
		else if (className.equals("void"))
			result = Void.TYPE;
		else {
			if (className.startsWith("."))
				className = pkg + className;
			else if (limitInputToPackage && !isSafeClass(className))
				throw new RuntimeException(
						"Cannot deserialize outside package: " + className);
			result = Class.forName(className);
		}
		return result;
	}

	/**
	 * @return true if serialization is limited to the root package and its subpackages
	 */
	public boolean isLimitOutputToPackage() {
		return limitOutputToPackage;
	}

	/**
	 * Classes to serialize are selected only from the root package and its subpackages
	 */
	public void limitOutputToPackage(boolean limitToPackage) {
		this.limitOutputToPackage = limitToPackage;
	}

	public boolean isLimitInputToPackage() {
		return limitInputToPackage;
	}

	/**
	 * Classes to deserialize are selected only from the root package and its subpackages
	 */
	public void limitInputToPackage(boolean limitInputToPackage) {
		this.limitInputToPackage = limitInputToPackage;
	}

	/**
	 * Returns the default value to return when an attribute has not been set in the json. This default is typically
	 * equal to null, but for some primitive type like boolean it may be a Boolean wrapper.
	 */
	public Object getDefaultValue(Class<?> type) {
		return defaultValues.get(type);
	}

	/**
	 * Sets the default value to return for the passed type when a field is not set in the json object.
	 */
	public void setDefaultValue(Class<?> type, Object defaultValue) {
		defaultValues.put(type, defaultValue);
	}

	private boolean convertVersion(JSONObject object, long storedVersion,
			long actualVersion) {
		// version conversion is not supported
		return false;
	}

}
