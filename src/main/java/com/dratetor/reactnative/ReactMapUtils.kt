/*
 * Both readers check hasKey first, so a missing key gives "" or false instead of an exception; a
 * key holding null also gives "".
 */
package com.dratetor.reactnative

import com.facebook.react.bridge.ReadableMap

object ReactMapUtils {
    /** The map's string under key, or "" when it has none. */
    @JvmStatic
    fun getMapStringValue(map: ReadableMap, key: String): String = if (map.hasKey(key)) map.getString(key) ?: "" else ""

    /** The map's boolean under key, or false when it has none. */
    @JvmStatic
    fun getMapBoolValue(map: ReadableMap, key: String): Boolean = map.hasKey(key) && map.getBoolean(key)
}
