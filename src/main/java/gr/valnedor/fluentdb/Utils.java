/*
 * Array helpers for null-tolerant checks and for conversion to a list.
 */
package gr.valnedor.fluentdb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

	private Utils() {
		// Static class.
	}

	/**
	 * Returns a new, mutable list holding the array's entries in order, or null for a null array.
	 */
	public static <T> List<T> arrayToList(T[] array) {
		if (array == null) {
			return null;
		}
		// Arrays.asList alone is fixed-size and backed by the array; copying it into an ArrayList
		// lets callers add and remove entries.
		return new ArrayList<T>(Arrays.asList(array));
	}

	/**
	 * True for a null or empty array, and for one that holds only NULL entries.
	 */
	public static <T> boolean isArrayEmpty(T[] array) {
		if (array == null) {
			return true;
		}
		for (T item : array) {
			if (item != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Primitive entries can't be null, so only the length counts here.
	 */
	public static boolean isArrayEmpty(long[] array) {
		return array == null || array.length == 0;
	}
}
