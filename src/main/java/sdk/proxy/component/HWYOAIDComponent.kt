/*
 * Loads the device OAID into AppInfoData when the component is created, preferring a copy cached
 * through SpUtil under "ft_oaid". On a cache miss it asks MiitHelper for the device ids. Its
 * callback stores the id both in AppInfoData and in the cache, so later runs take the early
 * return.
 */
package sdk.proxy.component

import android.app.Activity

import com.jalvivel.foundation.bean.AppInfoData
import com.jalvivel.foundation.utils.SpUtil
import com.obbedex.ft_logger.LogProxy
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.utils.Params

import sdk.proxy.component.utils.MiitHelper

class HWYOAIDComponent : ExtendServiceComponent() {

    override fun onCreate(activity: Activity, params: Params) {
        val cache = SpUtil.getStringValue(activity, "ft_oaid", "")
        // An empty string means nothing is cached. Any non-empty value is used as it stands, and
        // MiitHelper is not asked again.
        if (cache.isNotEmpty()) {

            AppInfoData.setOaId(cache)
            Debugger.info("FtCollection oaid : " + AppInfoData.getOaId())
            return
        }

        try {

            val listener: MiitHelper.AppIdsUpdater = object : MiitHelper.AppIdsUpdater {
                override fun OnIdsAvalid(ids: String) {
                    LogProxy.d("MIIT", "OAID:$ids")
                    AppInfoData.setOaId(ids)
                    // Writing the cache here is what lets the next onCreate skip MiitHelper
                    // entirely.
                    SpUtil.setStringValue(activity, "ft_oaid", ids)
                    Debugger.info("FtCollection oaid : " + AppInfoData.getOaId())
                }
            }
            val miitHelper = MiitHelper(listener)
            miitHelper.getDeviceIds(application)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
