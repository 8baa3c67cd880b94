/*
 * Null-tolerant equality: two nulls are equal, a null and a non-null value are not, and otherwise
 * obj1.equals decides.
 */
package com.talvinix.vvsdk.util;

public class ObjectUtil {

    public static boolean equalsSafe(Object obj1, Object obj2) {
        return (obj1 == obj2) || (obj1 != null && obj1.equals(obj2));
    }

}
