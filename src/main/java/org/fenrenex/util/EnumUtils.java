package org.fenrenex.util;

import java.util.EnumSet;
import java.util.regex.Pattern;

public class EnumUtils {

	/**
	 * The constant with that name; an unknown name throws IllegalArgumentException.
	 */
	public static <T extends Enum<T>> T parse(Class<T> enumClass, String name) {
		// A null name throws NullPointerException.
		return Enum.valueOf(enumClass, name);
	}

	/**
	 * The names of the set's constants joined by the separator; parseSet reads it back.
	 */
	public static <T extends Enum<T>> String yieldSet(Class<T> enumClass, EnumSet<T> set, String separator) {
		StringBuilder sb = new StringBuilder();
		// Iteration follows declaration order: {CLUBS, SPADES} with "," gives "SPADES,CLUBS".
		for (T value : set) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(value.name());
		}
		return sb.toString();
	}

	public static <T extends Enum<T>> EnumSet<T> parseSet(Class<T> enumClass, String text, String separator) {
		EnumSet<T> result = EnumSet.noneOf(enumClass);
		// This check is needed because split would turn "" into one empty name, which parse
		// rejects.
		if (text.isEmpty())
			return result;
		// The separator is quoted so "." or "|" matches literally.
		for (String name : text.split(Pattern.quote(separator)))
			result.add(parse(enumClass, name));
		return result;
	}
}
