/*
 * Entries stay sorted by descending priority, so every lookup returns components in that order and
 * getComponent gives the first, highest match. Every method locks the pool, so registration and
 * lookups from different threads do not interleave.
 */
package com.dratetor.router.pool

/**
 * Every registered component, highest priority first. A component is found by the name it was
 * registered under, by its class's canonical name and by the canonical name of each interface it
 * implements.
 */
class ComponentPool {
    /**
     * names holds every key the entry answers to; group stays empty until setGroup.
     */
    private class Entry(val component: Any, val priority: Int, val name: String, val names: Set<String>, var group: String = "")

    private val entries = ArrayList<Entry>()

    @Synchronized
    fun register(component: Any, priority: Int, name: String) {
        /**
         * The same instance registered twice is ignored, even with another priority or name.
         */
        if (entries.any { it.component === component }) return
        val names = HashSet<String>()
        if (name.isNotEmpty()) names.add(name)
        var type: Class<*>? = component.javaClass
        while (type != null) {
            // Classes without a canonical name, such as anonymous ones, add no name.
            type.canonicalName?.let { names.add(it) }
            collectInterfaces(type, names)
            type = type.superclass
        }
        // Stable: among equal priorities the first registered stays first.
        val index = entries.indexOfFirst { it.priority < priority }
        /**
         * E.g. with priorities [5, 3, 1] and a new 3, the first lower entry is 1 at index 2, so
         * the new entry goes there, behind the older 3.
         */
        entries.add(if (index < 0) entries.size else index, Entry(component, priority, name, names))
    }

    private fun collectInterfaces(type: Class<*>, names: MutableSet<String>) {
        for (i in type.interfaces) {
            i.canonicalName?.let { names.add(it) }
            // Recursion picks up the interfaces that interfaces extend.
            collectInterfaces(i, names)
        }
    }

    @Synchronized
    fun setGroup(component: Any, group: String) {
        // An unregistered component is ignored.
        entries.firstOrNull { it.component === component }?.group = group
    }

    @Synchronized
    fun getComponent(name: String): Any? = entries.firstOrNull { name in it.names }?.component

    @Synchronized
    fun getComponents(name: String): List<Any> = entries.filter { name in it.names }.map { it.component }

    @Synchronized
    fun getGroup(group: String): List<Any> = entries.filter { it.group == group }.map { it.component }

    /** The name a component was registered under, which keys its settings. */
    @Synchronized
    fun nameOf(component: Any): String = entries.firstOrNull { it.component === component }?.name ?: ""

    @Synchronized
    fun all(): List<Any> = entries.map { it.component }

    companion object {
        @JvmField
        val instance = ComponentPool()

        @JvmStatic
        fun getInstance() = instance
    }
}
