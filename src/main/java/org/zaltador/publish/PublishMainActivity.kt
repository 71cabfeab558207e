/*
 * Forwards its lifecycle, activity results and permission results to every ExtendServiceComponent
 * in the pool. It also records itself as the current activity for the proxy pool and for
 * UnityPlayer.
 */
package org.zaltador.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.SdkSettings
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.pool.ProxyPool
import com.unity3d.player.UnityPlayer

/**
 * The game's activity: it hands its lifecycle to every registered component.
 */
class PublishMainActivity : Activity() {
    /**
     * A getter, so the pool is filtered anew on each callback.
     */
    private val components get() = ComponentPool.instance.all().filterIsInstance<ExtendServiceComponent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProxyPool.instance.activity = this
        UnityPlayer.currentActivity = this
        // Each component gets its own parameters from SdkSettings.
        components.forEach { it.onCreate(this, SdkSettings.params(it)) }
    }

    override fun onResume() {
        super.onResume()
        // Set again on resume so the pool refers to this activity whenever it returns to the
        // front.
        ProxyPool.instance.activity = this
        components.forEach { it.onResume() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent becomes an empty Intent, so components never get null.
        components.forEach { it.onActivityResult(requestCode, resultCode, data ?: Intent()) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        components.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    override fun onDestroy() {
        // Components stop before the platform's onDestroy runs.
        components.forEach { it.onDestroy() }
        super.onDestroy()
    }
}
