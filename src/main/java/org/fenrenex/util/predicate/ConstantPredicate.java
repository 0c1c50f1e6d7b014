package org.fenrenex.util.predicate;

/**
 * A predicate with the same answer for every value.
 */
public class ConstantPredicate<T> implements Predicate<T> {

	private final boolean value;

	private ConstantPredicate(boolean value) {
		this.value = value;
	}

	/**
	 * A predicate that holds for every value of the type.
	 */
	public static <T> Predicate<T> getTrue(Class<T> type) {
		// type only fixes T, and each call makes a new instance.
		return new ConstantPredicate<T>(true);
	}

	@Override
	public boolean evaluate(T object) {
		return value;
	}
}
