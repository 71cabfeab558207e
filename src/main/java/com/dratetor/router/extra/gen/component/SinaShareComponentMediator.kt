/*
 * Lazily creates the Sina component, named share_sina with share passed to adjustComponent, with
 * no events and empty autowiring.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.SinaShareComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val sinaShareComponent by lazy {
    SinaShareComponent()
}

@Synchronized
fun initSinaShareComponent() {
    initComponent(sinaShareComponent, 0, "share_sina")
    adjustComponent(sinaShareComponent, "share", "")
    initEvent("", sinaShareComponent)
}

@Synchronized
fun initAutowiredSinaShareComponent() {
    initAutowired("", sinaShareComponent, "")
}
