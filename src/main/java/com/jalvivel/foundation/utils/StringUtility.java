/*
 * Returns true for both null and zero-length text, so callers need only one check.
 */
package com.jalvivel.foundation.utils;

public class StringUtility {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
