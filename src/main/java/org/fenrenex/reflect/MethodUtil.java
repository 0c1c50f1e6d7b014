package org.fenrenex.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodUtil {

	/**
	 * Invokes the method even when it is not accessible from here. What the method throws is
	 * rethrown as is when unchecked, otherwise wrapped in a RuntimeException.
	 */
	public static Object invoke(Method method, Object target, Object... args) {
		try {
			// This changes the Method object passed in, so later plain invoke calls on it also
			// skip the access check.
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// The cause is unwrapped so callers see the method's own exception, with Errors passed
			// on unchanged.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}
}
