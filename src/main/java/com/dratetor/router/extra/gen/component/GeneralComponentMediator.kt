/*
 * GeneralComponent is created once, on first access; both @Synchronized functions lock this file's
 * class, so they never overlap.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.GeneralComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val generalComponent by lazy {
    GeneralComponent()
}

@Synchronized
fun initGeneralComponent() {
    initComponent(generalComponent, 0, "general")
    adjustComponent(generalComponent, "default", "")
    // Declares four events. doSimulator takes no argument, while openBrowser, doLaunchApp and
    // doScreenCapture take Params named params. All are DEFAULT, so they run on the caller's
    // thread.
    initEvent("openBrowser;openBrowser;com.dratetor.router.utils.Params;0;DEFAULT;params;`doSimulator;doSimulator;;0;DEFAULT;;`doLaunchApp;doLaunchApp;com.dratetor.router.utils.Params;0;DEFAULT;params;`doScreenCapture;doScreenCapture;com.dratetor.router.utils.Params;0;DEFAULT;params;", generalComponent)
}

@Synchronized
fun initAutowiredGeneralComponent() {
    initAutowired("", generalComponent, "")
}
