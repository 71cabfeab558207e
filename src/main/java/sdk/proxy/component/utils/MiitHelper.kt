package sdk.proxy.component.utils

import android.content.Context

class MiitHelper(private val listener: AppIdsUpdater) {
    interface AppIdsUpdater {
        fun OnIdsAvalid(ids: String)
    }

    fun getDeviceIds(context: Context) {
        throw UnsupportedOperationException("OAID: issue 11")
    }
}
