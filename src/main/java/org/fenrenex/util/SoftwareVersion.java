package org.fenrenex.util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version major[.minor[.micro]][-qualifier], as in an application's version name. A missing
 * minor or micro is -1, a missing qualifier null. A version with a qualifier comes before the
 * same version without one.
 */
public class SoftwareVersion implements Serializable, Comparable<SoftwareVersion> {

	private static final long serialVersionUID = 2873125840911356704L;

	/**
	 * The groups are major, an optional minor, a micro only after a minor, and a qualifier taking
	 * everything after the first dash. For example, "1.0-rc-1" has qualifier "rc-1".
	 */
	private static final Pattern PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+)(?:\\.(\\d+))?)?(?:-(.+))?");

	private int major;

	private int minor;

	private int micro;

	private String qualifier;

	/**
	 * For the JSON mapper, which sets the fields.
	 */
	public SoftwareVersion() {
	}

	public SoftwareVersion(int major, int minor, int micro, String qualifier) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.qualifier = qualifier;
	}

	/**
	 * Reads the form written by toString.
	 */
	public SoftwareVersion(String version) throws ParseException {
		Matcher m = PATTERN.matcher(version);
		if (!m.matches())
			throw new ParseException("Not a version: " + version, 0);
		major = Integer.parseInt(m.group(1));
		// "2.5-beta" reads as major 2, minor 5, micro -1, qualifier "beta". Digits beyond int
		// range throw NumberFormatException, not ParseException.
		minor = m.group(2) == null ? -1 : Integer.parseInt(m.group(2));
		micro = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
		qualifier = m.group(4);
	}

	/**
	 * Compares the major and minor numbers only.
	 */
	public int compareToMinor(SoftwareVersion other) {
		int result = Integer.compare(major, other.major);
		// A missing minor (-1) sorts before 0, so "1" comes before "1.0".
		return result != 0 ? result : Integer.compare(minor, other.minor);
	}

	@Override
	public int compareTo(SoftwareVersion other) {
		int result = compareToMinor(other);
		if (result == 0)
			result = Integer.compare(micro, other.micro);
		if (result == 0)
			result = Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(qualifier, other.qualifier);
		return result;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, micro, qualifier);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SoftwareVersion other = (SoftwareVersion) obj;
		// "1" and "1.0" are unequal, consistent with compareTo.
		return major == other.major && minor == other.minor && micro == other.micro
				&& Objects.equals(qualifier, other.qualifier);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder().append(major);
		if (minor >= 0) {
			sb.append('.').append(minor);
			if (micro >= 0)
				sb.append('.').append(micro);
		}
		if (qualifier != null)
			sb.append('-').append(qualifier);
		return sb.toString();
	}
}
