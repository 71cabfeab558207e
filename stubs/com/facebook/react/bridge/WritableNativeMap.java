/*
 * Stand-in for React Native (the host framework of the RN layer, whose maps need Android-only
 * native libraries that no JVM here loads): only the members this project calls, plus what the host
 * does for them (building modules from packages, the current activity, events emitted to JS).
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new HashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    /**
     * A missing key unboxes null into a NullPointerException here, where React Native throws
     * NoSuchKeyException.
     */
    @Override
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
