/*
 * A plain HashMap, so values can be any type; the getString methods turn them into text and never
 * return null.
 */
package com.dratetor.router.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters handed to components: the component's settings (p1..p8) and what the game sends.
 */
public class Params extends HashMap<String, Object> {

    public Params() {
    }

    public Params(Map<String, ?> values) {
        super(values);
    }

    /** The value under key as text, or "" when there is none. */
    public String getString(String key) {
        Object value = get(key);
        // Any value goes through toString, so a number 3 reads as "3".
        return value == null ? "" : value.toString();
    }

    /** The value under key, else the value under the second key, else "". */
    public String getString(String key, String second) {
        String value = getString(key);
        // An empty first value counts as absent: with {a: "", b: "x"}, keys a and b give "x".
        return value.isEmpty() ? getString(second) : value;
    }
}
