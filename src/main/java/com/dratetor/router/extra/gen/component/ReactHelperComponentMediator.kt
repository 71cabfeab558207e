/*
 * ReactHelperComponent is created once, on first access. Both functions lock this file's class.
 * adjustComponent receives "react_native" where the other mediators pass "default", and no events
 * are declared.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.reactnative.ReactHelperComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val reactHelperComponent by lazy {
    ReactHelperComponent()
}

@Synchronized
fun initReactHelperComponent() {
    initComponent(reactHelperComponent, 0, "react_helper")
    adjustComponent(reactHelperComponent, "react_native", "")
    initEvent("", reactHelperComponent)
}

@Synchronized
fun initAutowiredReactHelperComponent() {
    initAutowired("", reactHelperComponent, "")
}
