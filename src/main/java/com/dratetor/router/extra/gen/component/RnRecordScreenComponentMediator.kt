/*
 * Lazily creates the screen recording component, named android_record_screen with default, and
 * declares seven events in one backtick-separated table; its autowire step passes empty strings
 * only.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.RnRecordScreenComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val rnRecordScreenComponent by lazy {
    RnRecordScreenComponent()
}

@Synchronized
fun initRnRecordScreenComponent() {
    initComponent(rnRecordScreenComponent, 0, "android_record_screen")
    adjustComponent(rnRecordScreenComponent, "default", "")
    // Only doStartScreenRec has UI rather than DEFAULT in its fifth field, and only the save and
    // compress entries take a com.dratetor.router.utils.Params named params.
    initEvent("doStartScreenRec;doStartScreenRec;;0;UI;;`doStopScreenRec;doStopScreenRec;;0;DEFAULT;;`doIsOnScreenRec;doIsOnScreenRec;;0;DEFAULT;;`doCleanScreenRec;doCleanScreenRec;;0;DEFAULT;;`doIsSupportScreenRec;doIsSupportScreenRec;;0;DEFAULT;;`doSaveScreenRecFileToAlbum;doSaveScreenRecFileToAlbum;com.dratetor.router.utils.Params;0;DEFAULT;params;`doScreenRecCompresss;doScreenRecCompresss;com.dratetor.router.utils.Params;0;DEFAULT;params;",
        rnRecordScreenComponent)
}

@Synchronized
fun initAutowiredRnRecordScreenComponent() {
    initAutowired("", rnRecordScreenComponent, "")
}
