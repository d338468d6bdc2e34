/*
 * Emptiness checks for collections where null counts as empty, and the negative check simply
 * inverts the positive one.
 */
package com.melnelor.bdf.util.base;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtil {

    /**
     * 集合是否为空，<code>null</code>也视为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 集合是否不为空
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
