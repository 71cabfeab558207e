/*
 * Lazily creates the QQ component, named share_qq with share passed to adjustComponent; it
 * declares no events and calls initAutowired with empty strings only.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.QQComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val qQComponent by lazy {
    QQComponent()
}

@Synchronized
fun initQQComponent() {
    initComponent(qQComponent, 0, "share_qq")
    adjustComponent(qQComponent, "share", "")
    initEvent("", qQComponent)
}

@Synchronized
fun initAutowiredQQComponent() {
    initAutowired("", qQComponent, "")
}
