/*
 * Swaps two list elements by index through Collections.swap, which throws
 * IndexOutOfBoundsException for an index out of range.
 */
package com.lorlano.smallstore.utils;

import java.util.Collections;
import java.util.List;

public class CollectionsUtil {

    public static <T> void swap(List<T> list, int i, int j) {
        Collections.swap(list, i, j);
    }
}
