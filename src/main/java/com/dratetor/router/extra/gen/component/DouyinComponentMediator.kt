/*
 * Lazily creates the Douyin component and passes it to initComponent as share_douyin and to
 * adjustComponent with share, then gives initEvent a single entry.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.DouyinComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val douyinComponent by lazy {
    DouyinComponent()
}

@Synchronized
fun initDouyinComponent() {
    initComponent(douyinComponent, 0, "share_douyin")
    adjustComponent(douyinComponent, "share", "")
    // The entry's third field gives a java.lang.String type, and its sixth field names that
    // parameter code.
    initEvent("tikTokShareResult;tikTokShareResult;java.lang.String;0;DEFAULT;code;", douyinComponent)
}

@Synchronized
fun initAutowiredDouyinComponent() {
    initAutowired("", douyinComponent, "")
}
