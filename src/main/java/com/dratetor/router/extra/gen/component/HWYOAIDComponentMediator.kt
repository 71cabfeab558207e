/*
 * Lazily creates the OAID component, named ft_oaid, with default, no events and empty autowiring;
 * it passes 10000 to initComponent where every other mediator here passes 0.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent
import sdk.proxy.component.HWYOAIDComponent

val hWYOAIDComponent by lazy {
    HWYOAIDComponent()
}

@Synchronized
fun initHWYOAIDComponent() {
    initComponent(hWYOAIDComponent, 10000, "ft_oaid")
    adjustComponent(hWYOAIDComponent, "default", "")
    initEvent("", hWYOAIDComponent)
}

@Synchronized
fun initAutowiredHWYOAIDComponent() {
    initAutowired("", hWYOAIDComponent, "")
}
