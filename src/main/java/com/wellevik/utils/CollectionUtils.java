package com.wellevik.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for collection manipulation;
 */
public class CollectionUtils {
    private CollectionUtils() {}

    /**
     * Converts a varargs array to a collection. The resulting collection is a new ArrayList with the elements from the
     * vararg. Null elements are skipped.
     * <br>
     *
     * @param array - the vararg of which elements the collection will contain. Creates an empty collection if vararg is null or empty;
     * @param <T> - compile time type of vararg;
     * @return - A new list containing all non-null elements from the vararg;
     */
    public static <T> List<T> arrayToList(T... array) {
        List<T> list = new ArrayList<>();
        // Both a null array and an empty one give a new, empty, mutable list.
        if (array == null || array.length == 0) return list;
        for (T item : array) {
            //check if current element is not null.
            if (item == null) continue;
            //append the element to the out-list
            list.add(item);
        }
        return list;
    }

    /**
     * Returns true when the array is null, empty or holds only nulls. For example, (null, null)
     * gives true and (null, "a") gives false.
     */
    static public <T> boolean isArrayEmpty(T... array) {
        if (array == null || array.length == 0) return true;
        // Only non-null elements are counted.
        int count = 0;
        for (T item : array) {
            if (item == null) continue;
            count++;
        }
        return (count == 0);
    }
}
