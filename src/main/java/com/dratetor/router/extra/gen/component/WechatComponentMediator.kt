/*
 * wechatComponent is created once, on first access; both functions lock this file's class.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.WechatComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val wechatComponent by lazy {
    WechatComponent()
}

@Synchronized
fun initWechatComponent() {
    initComponent(wechatComponent, 0, "share_wechat")
    adjustComponent(wechatComponent, "share", "")
    // Declares one event, weChatShareResult, taking a String named code; a map parameter supplies
    // its code entry, and anything else supplies its text.
    initEvent("weChatShareResult;weChatShareResult;java.lang.String;0;DEFAULT;code;", wechatComponent)
}

@Synchronized
fun initAutowiredWechatComponent() {
    initAutowired("", wechatComponent, "")
}
