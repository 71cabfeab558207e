/*
 * networkError serialises the whole CollectInfo to JSON with fastjson and writes it through
 * Debugger.info after a fixed prefix. Nothing is kept or sent anywhere else here.
 */
package sdk.proxy.component

import com.alibaba.fastjson.JSON
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.model.CollectInfo
import com.dratetor.router.protocol.function.CollectionProtocol

/**
 * Takes the components' error reports (ask type, error code and message) and hands each on to the
 * SDK's log as one FtCollection line.
 */
class CollectionComponent : ExtendServiceComponent(), CollectionProtocol {

    override fun networkError(info: CollectInfo) {
        Debugger.info("FtCollection error : " + JSON.toJSONString(info))
    }
}
