/*
 * Builds the lookup key from T's canonical name; a type without one looks up "", which no entry
 * holds, so it gives null.
 */
package com.dratetor.router.helper

import com.dratetor.router.pool.ComponentPool

object ComponentHelper {
    /** The highest-priority component that implements T, or null. */
    inline fun <reified T> getComponent(): T? = ComponentPool.instance.getComponent(T::class.java.canonicalName ?: "") as? T
}
