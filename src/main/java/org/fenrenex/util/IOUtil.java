package org.fenrenex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.fenrenex.util.predicate.Predicate;

public class IOUtil {

	/**
	 * Java serialization of the object, gzipped when compress is set.
	 */
	public static byte[] serializeObject(Object object, boolean compress) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		OutputStream out = compress ? new GZIPOutputStream(bout) : bout;
		ObjectOutputStream oout = new ObjectOutputStream(out);
		oout.writeObject(object);
		oout.close();
		return bout.toByteArray();
	}

	/**
	 * Reverse of serializeObject; a missing class is reported as an IOException.
	 */
	public static Object deserializeObject(byte[] data, boolean compress) throws IOException {
		return deserializeObject(data, compress, null);
	}

	/**
	 * As above; when allowedClass is set, a class whose name it refuses is reported as an
	 * IOException before it is loaded.
	 */
	public static Object deserializeObject(byte[] data, boolean compress, final Predicate<String> allowedClass)
			throws IOException {
		InputStream in = new ByteArrayInputStream(data);
		if (compress)
			in = new GZIPInputStream(in);
		ObjectInputStream oin = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (allowedClass != null && !allowedClass.evaluate(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Class not allowed");
				return super.resolveClass(desc);
			}
		};
		try {
			return oin.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			oin.close();
		}
	}

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is not closed.
	 */
	public static String readFullyToString(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			bout.write(buffer, 0, n);
		return new String(bout.toByteArray(), StandardCharsets.UTF_8);
	}
}
