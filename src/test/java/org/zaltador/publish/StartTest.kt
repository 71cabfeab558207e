/*
 * Checks what the app registers in the shared ComponentPool singleton and what launching
 * PublishMainActivity adds to it. The first block queries the pool before any activity is built,
 * so the registrations it checks cannot depend on the activity. The middle block checks that the
 * launched activity reached UnityPlayer and the "general" component. The last block compares the
 * React instance manager's packages with those offered by the components registered under
 * ReactBundleProtocol.
 */
package org.zaltador.publish

import com.dratetor.react.component.QQComponent
import com.dratetor.react.component.RnPushServiceComponent
import com.dratetor.react.component.UCN1Component
import com.dratetor.reactnative.ReactHelperComponent
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.extra.gen.component.codePushComponent
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.dratetor.router.protocol.function.share.ShareQQProtocol
import com.facebook.react.ReactInstanceManager
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.proxy.component.HWYOAIDComponent
import sdk.proxy.protocol.BiscuitProtocol

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRegistersWiresAndHandsOnTheLifecycle() {
        val pool = ComponentPool.instance
        // By name, by class and by protocol; the highest priority first.
        assertTrue(pool.getComponent("share_qq") is QQComponent)
        // Lookup by the name share_qq and by the ShareQQProtocol canonical name must return the
        // very same instance.
        assertSame(pool.getComponent("share_qq"), pool.getComponent(ShareQQProtocol::class.java.canonicalName!!))
        assertTrue(pool.getComponent(RnPushServiceComponent::class.java.canonicalName!!) is RnPushServiceComponent)
        assertTrue(pool.getComponent("channel_uc") is UCN1Component)
        assertTrue(pool.getComponent(BiscuitProtocol::class.java.canonicalName!!) != null)
        assertTrue(pool.all().first() is HWYOAIDComponent)
        val helper = pool.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperComponent
        // assertSame tests identity: codePushComponent must hold the pool's own helper, not
        // another instance.
        assertSame(helper, codePushComponent.reactHelperProtocol)

        val activity = Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
        assertSame(activity, UnityPlayer.currentActivity)
        assertSame(activity, (pool.getComponent("general") as ExtendServiceComponent).activity)

        val manager = helper.getReactInstanceManager() as ReactInstanceManager
        val bundles = pool.getComponents(ReactBundleProtocol::class.java.canonicalName!!)
        // mapNotNull drops bundle components whose reactPackage is null, so the manager must hold
        // exactly one package per bundle that offers one; with the floor below, at least seven
        // bundles must supply a package.
        assertEquals(bundles.mapNotNull { (it as ReactBundleProtocol).reactPackage }.size, manager.packages.size)
        assertTrue(manager.packages.size >= 7)
    }
}
