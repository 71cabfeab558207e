/*
 * Creates the voice component lazily and sets it up in two steps: initBaiduAiVoiceComponent passes
 * it to initComponent with 0 and aiVoice, to adjustComponent with default, and to initEvent with
 * its event table, while initAutowiredBaiduAiVoiceComponent calls initAutowired with empty
 * strings.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.react.component.baiduaivoice.BaiduAiVoiceComponent
import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent

val baiduAiVoiceComponent by lazy {
    BaiduAiVoiceComponent()
}

@Synchronized
fun initBaiduAiVoiceComponent() {
    initComponent(baiduAiVoiceComponent, 0, "aiVoice")
    adjustComponent(baiduAiVoiceComponent, "default", "")
    // Entries are split by backticks and fields by semicolons; the first two fields of an entry
    // may differ, as doBDASRCancle and doBDASRCancel do.
    initEvent("doBDASRStart;doBDASRStart;com.dratetor.router.utils.Params;0;DEFAULT;params;`doBDASRCancle;doBDASRCancel;;0;DEFAULT;;`doBDASRStop;doBDASRStop;;0;DEFAULT;;`doBDASRWakeStart;doBDASRWakeStart;;0;DEFAULT;;`doBDASRWakeStop;doBDASRWakeStop;;0;DEFAULT;;`doBDTTSConfig;doBDTTSConfig;com.dratetor.router.utils.Params;0;DEFAULT;params;`doBDTTSStart;doBDTTSStart;com.dratetor.router.utils.Params;0;DEFAULT;params;`doBDTTSPause;doBDTTSPause;;0;DEFAULT;;`doBDTTSResume;doBDTTSResume;;0;DEFAULT;;`doBDTTSStop;doBDTTSStop;;0;DEFAULT;;",
        baiduAiVoiceComponent)
}

@Synchronized
fun initAutowiredBaiduAiVoiceComponent() {
    initAutowired("", baiduAiVoiceComponent, "")
}
