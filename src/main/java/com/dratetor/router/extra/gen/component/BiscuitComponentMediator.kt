/*
 * BiscuitComponent is created once, on first access. Both @Synchronized top-level functions lock
 * this file's class, so they never run at the same time. Its event spec is empty.
 */
package com.dratetor.router.extra.gen.component

import sdk.proxy.component.BiscuitComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val biscuitComponent by lazy {
    BiscuitComponent()
}

@Synchronized
fun initBiscuitComponent() {
    initComponent(biscuitComponent, 0, "biscuit")
    adjustComponent(biscuitComponent, "default", "")
    initEvent("", biscuitComponent)
}

@Synchronized
fun initAutowiredBiscuitComponent() {
    initAutowired("", biscuitComponent, "")
}
