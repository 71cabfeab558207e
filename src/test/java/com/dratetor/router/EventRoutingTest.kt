/*
 * Checks the event router. initComponent registers an object, and initEvent binds event keys to
 * its methods from a spec string. ComponentEventHelper.eventHandler then calls the bound method
 * with its argument converted, or posts it to the main looper for UI entries. The tests also cover
 * spec parsing, ComponentPool priority order and Params lookups with defaults.
 */
package com.dratetor.router

import android.os.Looper
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.process.initComponent
import com.dratetor.router.process.initEvent
import com.dratetor.router.utils.Params
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventRoutingTest {
    /**
     * Records each call's name and, for onUi, the thread it ran on.
     */
    class Recorder {
        val calls = ArrayList<String>()
        var thread: Thread? = null

        fun afterInit() { calls.add("afterInit") }
        fun doCancel() { calls.add("doCancel") }
        fun withParams(params: Params) { calls.add("params:" + params.getString("isOpenVAD")) }
        fun withCode(code: String) { calls.add("code:$code") }
        fun onUi() { thread = Thread.currentThread(); calls.add("ui") }
    }

    @Test
    fun eventsRunTheirMethodsWithTheirArguments() {
        val recorder = Recorder()
        initComponent(recorder, 0, "recorder")
        // Entries are split by backticks and fields by semicolons, in the order key, method,
        // parameter type, a number, thread, parameter name, description. The key may differ from
        // the method: doCancle calls doCancel.
        initEvent("after_init_key;afterInit;;0;DEFAULT;;`doCancle;doCancel;;0;DEFAULT;;`withParams;withParams;com.dratetor.router.utils.Params;0;DEFAULT;params;" +
            "`withCode;withCode;java.lang.String;0;DEFAULT;code;describes it`onUi;onUi;;0;UI;;", recorder)

        ComponentEventHelper.eventHandler("after_init_key", null)
        ComponentEventHelper.eventHandler("doCancle", "")
        // For a Params parameter, a JSON string is parsed into Params and a Params is passed as it
        // is. For a String parameter, "2" is passed directly, while a Params gives its "code"
        // entry, the parameter name in the spec.
        ComponentEventHelper.eventHandler("withParams", "{\"isOpenVAD\":\"1\"}")
        ComponentEventHelper.eventHandler("withParams", Params(mapOf("isOpenVAD" to "0")))
        ComponentEventHelper.eventHandler("withCode", "2")
        ComponentEventHelper.eventHandler("withCode", Params(mapOf("code" to "0")))
        assertEquals(listOf("afterInit", "doCancel", "params:1", "params:0", "code:2", "code:0"), recorder.calls)

        // A UI entry sent from another thread waits for the main looper.
        val sender = Thread { ComponentEventHelper.eventHandler("onUi", null) }
        sender.start()
        sender.join()
        // The sender has finished, yet nothing ran: the UI entry was posted, not run on the
        // sending thread.
        assertNull(recorder.thread)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, recorder.thread)
    }

    @Test
    fun specFieldsAndPriorityOrder() {
        val spec = ComponentEventHelper.parseSpec("a;b;java.lang.String;0;UI;code;text`c;d;;0;DEFAULT;;`")
        // The trailing backtick adds no empty third entry, and an empty type field stays "".
        assertEquals(2, spec.size)
        assertEquals(listOf("a", "b", "java.lang.String", "UI", "code", "text"),
            spec[0].run { listOf(key, method, type, thread, paramName, description) })
        assertEquals("", spec[1].type)

        val pool = ComponentPool()
        val low = Any()
        val high = Any()
        val same = Any()
        // Higher priority comes first in all() and wins getComponent for a shared name. Equal
        // priorities keep registration order.
        pool.register(low, 0, "x")
        pool.register(high, 10000, "x")
        pool.register(same, 0, "y")
        assertEquals(listOf(high, low, same), pool.all())
        assertSame(high, pool.getComponent("x"))
    }

    @Test
    fun paramsDefaults() {
        val params = Params(mapOf("p1" to "", "appId" to "id", "n" to 3))
        // A missing key gives "", and a number comes back as text. With two keys the first
        // non-empty value wins: p1 is "", so appId gives "id". When both are missing the result is
        // "".
        assertEquals("", params.getString("missing"))
        assertEquals("3", params.getString("n"))
        assertEquals("id", params.getString("p1", "appId"))
        assertEquals("", params.getString("p2", "p3"))
    }
}
