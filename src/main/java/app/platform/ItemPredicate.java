package app.platform;

/**
 * A single-argument boolean condition check.
 */
public interface ItemPredicate<T> {
	
	/**
	 * Returns true when the item satisfies the condition. Null handling is left to the
	 * implementation.
	 */
	boolean test(T item);
}
