/*
 * getDeviceIds starts the identifier library with this object as its listener and logs the code
 * InitSdk returns. The library answers through OnSupport. Only a supported device with a supplier
 * passes its OAID on; otherwise the listener never hears back.
 */
package sdk.proxy.component.utils

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.dratetor.router.internal.Debugger

/** Asks the device's OAID service for the device id and hands a supported answer to the listener. */
class MiitHelper(private val listener: AppIdsUpdater) : IIdentifierListener {
    interface AppIdsUpdater {
        fun OnIdsAvalid(ids: String)
    }

    fun getDeviceIds(context: Context) {
        val code = MdidSdkHelper.InitSdk(context, true, this)
        Debugger.info("MIIT InitSdk: $code")
    }

    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
        if (!isSupport || supplier == null) return
        listener.OnIdsAvalid(supplier.oaid)
    }
}
