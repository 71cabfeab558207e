/*
 * Lazily creates the push service component, named mob_push with default, and hands initEvent
 * three backtick-separated entries, while its autowire step passes empty strings only.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.RnPushServiceComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val rnPushServiceComponent by lazy {
    RnPushServiceComponent()
}

@Synchronized
fun initRnPushServiceComponent() {
    initComponent(rnPushServiceComponent, 0, "mob_push")
    adjustComponent(rnPushServiceComponent, "default", "")
    // Here the last field of the second and third entries holds a description text, and the first
    // entry's after_doinit differs from its afterInit field.
    initEvent("after_doinit;afterInit;;0;DEFAULT;;`doGetNotificationState;doGetNotificationState;;0;DEFAULT;;获取当前用户通知开关状态`doJumpNotificationSetting;doJumpNotificationSetting;;0;DEFAULT;;跳转到系统应用推送配置",
        rnPushServiceComponent)
}

@Synchronized
fun initAutowiredRnPushServiceComponent() {
    initAutowired("", rnPushServiceComponent, "")
}
