/*
 * Runs once per process when the application is created, before any activity. The proxy pool holds
 * the application context from the first step on. The generated init functions come in two
 * separate lists, so every registration finishes before the first autowiring call, whatever order
 * a component appears in.
 */
package org.zaltador.publish

import android.app.Application
import com.dratetor.router.component.ChannelServiceComponent
import com.dratetor.router.extra.gen.component.*
import com.dratetor.router.internal.SdkSettings
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.pool.ProxyPool

/**
 * Reads the settings, registers every component through its mediator, wires the autowired fields,
 * then lets the channel components set up the application.
 */
class PublishApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ProxyPool.instance.context = this
        SdkSettings.load(this)
        initHWYOAIDComponent()
        initBaiduAiVoiceComponent()
        initCollectionComponent()
        initCodePushComponent()
        initDouyinComponent()
        initQQComponent()
        initRnPushServiceComponent()
        initRnRecordScreenComponent()
        initSinaShareComponent()
        initWechatComponent()
        initGeneralComponent()
        initUCN1Component()
        initBiscuitComponent()
        initReactHelperComponent()
        initAutowiredHWYOAIDComponent()
        initAutowiredBaiduAiVoiceComponent()
        initAutowiredCollectionComponent()
        initAutowiredCodePushComponent()
        initAutowiredDouyinComponent()
        initAutowiredQQComponent()
        initAutowiredRnPushServiceComponent()
        initAutowiredRnRecordScreenComponent()
        initAutowiredSinaShareComponent()
        initAutowiredWechatComponent()
        initAutowiredGeneralComponent()
        initAutowiredUCN1Component()
        initAutowiredBiscuitComponent()
        initAutowiredReactHelperComponent()
        // Only pool entries that are ChannelServiceComponent get initApplication, and only after
        // all wiring is done.
        ComponentPool.instance.all().filterIsInstance<ChannelServiceComponent>()
            .forEach { it.initApplication(SdkSettings.params(it)) }
    }
}
