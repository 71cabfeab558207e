/*
 * uCN1Component is created once, on first access, and passed to initComponent with "channel_uc"
 * and to adjustComponent with "channel". Both functions lock this file's class, and no events are
 * declared.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.UCN1Component
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val uCN1Component by lazy {
    UCN1Component()
}

@Synchronized
fun initUCN1Component() {
    initComponent(uCN1Component, 0, "channel_uc")
    adjustComponent(uCN1Component, "channel", "")
    initEvent("", uCN1Component)
}

@Synchronized
fun initAutowiredUCN1Component() {
    initAutowired("", uCN1Component, "")
}
