/*
 * Builds one ReactInstanceManager when it is first needed, from the packages that every
 * ReactBundleProtocol component offers, and hands it out untyped through getReactInstanceManager.
 */
package com.dratetor.reactnative

import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.jalvivel.foundation.tools.BaseSdkTools

/**
 * The React Native host: one ReactInstanceManager built from every registered component's
 * package, attached to the game's activity while it is in front.
 */
class ReactHelperComponent : ExtendServiceComponent(), ReactHelperProtocol {
    /**
     * Built once, so components registered after its first use never contribute; a reactPackage
     * that is not a ReactPackage is dropped.
     */
    private val manager by lazy {
        val packages = ComponentPool.instance.getComponents(ReactBundleProtocol::class.java.canonicalName!!)
            .mapNotNull { (it as ReactBundleProtocol).reactPackage as? ReactPackage }
        ReactInstanceManager.builder().setApplication(application).addPackages(packages).build()
    }

    override fun getReactInstanceManager(): Any = manager

    override fun onResume() {
        // Touches the manager, and so may build it, only while the React Native SDK reports that
        // it is running.
        if (BaseSdkTools.getInstance().isRNSdkRunning) manager.onHostResume(activity)
    }
}
