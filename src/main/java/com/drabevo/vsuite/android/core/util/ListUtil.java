/*
 * Treats a null collection and an empty one alike.
 */
package com.drabevo.vsuite.android.core.util;

import java.util.Collection;

public class ListUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
