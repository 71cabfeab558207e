/*
 * Top-level entry points that fill the shared ComponentPool and wire components to each other by
 * protocol name.
 */
package com.dratetor.router.process

import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool

/** Registers a component by name, by its class and by each protocol it implements. Higher priority comes first. */
fun initComponent(component: Any, priority: Int, name: String = "") {
    ComponentPool.instance.register(component, priority, name)
}

fun adjustComponent(component: Any, group: String, sub: String) {
    // getGroup later lists the component under this group.
    ComponentPool.instance.setGroup(component, group)
}

/** Registers the component's game events; see ComponentEventHelper.parseSpec. */
fun initEvent(spec: String, component: Any) {
    ComponentEventHelper.register(spec, component)
}

/** Sets the named field of the component to the registered component that implements the protocol. */
fun initAutowired(field: String, component: Any, protocolClassName: String) {
    if (field.isEmpty()) return
    // Looks only in the component's own class, so a field declared in a superclass throws
    // NoSuchFieldException; with no matching component, the field is set to null.
    val target = component.javaClass.getDeclaredField(field)
    target.isAccessible = true
    target.set(component, ComponentPool.instance.getComponent(protocolClassName))
}
