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
    // The only mediator shown that calls initComponent without a third argument.
    initComponent(codePushComponent, 0)
    adjustComponent(codePushComponent, "react_native", "")
    initEvent("", codePushComponent)
}

@Synchronized
fun initAutowiredCodePushComponent() {
    // The only mediator shown that names a field and its protocol class; the others pass empty
    // strings.
    initAutowired("reactHelperProtocol", codePushComponent, "com.dratetor.router.protocol.function.react.ReactHelperProtocol")
}
