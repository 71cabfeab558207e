/*
 * Lazily creates the code push component, passes react_native to adjustComponent and an empty
 * event table to initEvent; unlike the other mediators here, initComponent gets no name argument.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent
import sdk.proxy.component.CodePushComponent

val codePushComponent by lazy {
    CodePushComponent()
}

@Synchronized
fun initCodePushComponent() {
    initComponent(codePushComponent, 0)
    adjustComponent(codePushComponent, "react_native", "")
    initEvent("", codePushComponent)
}

@Synchronized
fun initAutowiredCodePushComponent() {
    // Names the field reactHelperProtocol and gives its type by fully qualified name.
    initAutowired("reactHelperProtocol", codePushComponent, "com.dratetor.router.protocol.function.react.ReactHelperProtocol")
}
