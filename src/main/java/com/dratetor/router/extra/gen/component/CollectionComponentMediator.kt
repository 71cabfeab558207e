/*
 * CollectionComponent is created once, on first access. Both @Synchronized top-level functions
 * lock this file's class, so the two never run at the same time. It declares no events.
 */
package com.dratetor.router.extra.gen.component

import com.dratetor.router.process.initAutowired
import com.dratetor.router.process.adjustComponent
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent
import sdk.proxy.component.CollectionComponent

val collectionComponent by lazy {
    CollectionComponent()
}

@Synchronized
fun initCollectionComponent() {
    initComponent(collectionComponent, 0, "collection")
    adjustComponent(collectionComponent, "default", "")
    initEvent("", collectionComponent)
}

@Synchronized
fun initAutowiredCollectionComponent() {
    initAutowired("", collectionComponent, "")
}
