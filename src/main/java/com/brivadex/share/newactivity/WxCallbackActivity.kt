/*
 * Receives the result Intent from the WeChat open SDK for login, mini-program launch and share
 * requests, and forwards each outcome. onCreate takes the native callback from WechatShareHelper
 * and fetches the IWXAPI stored in ProxyPool under "WechatApi". It then asks that API to dispatch
 * the Intent to onResp or onReq. Login results go out as broadcasts, and mini-program results go
 * to the native callback. Share results go to React Native while the RN SDK runs, and to the
 * native callback otherwise.
 */
package com.brivadex.share.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.react.component.WechatComponent
import com.dratetor.react.component.WechatShareHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ProxyPool
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WxCallbackActivity : Activity(), IWXAPIEventHandler {
    /**
     * Captured once in onCreate and possibly null. Every use goes through a safe call, so a
     * missing callback just skips native notification.
     */
    private var listener : WechatComponent.WechatNativeCallback? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listener = WechatShareHelper.instance.getNativeListener()

        (ProxyPool.getInstance().getField("WechatApi") as IWXAPI?)?.let {
            // A false result from handleIntent is reported as a failure twice, once to the native
            // listener and once to RN with code 1.
            if (!it.handleIntent(intent, this)) {
                listener?.fail("WxCallbackActivity onCreate error")
                WechatShareHelper.instance.notifyShareResultToRN(1)
            }
        }


        finish()
    }

    override fun onReq(baseReq: BaseReq) {

    }

    override fun onResp(info: BaseResp) {
        Debugger.info("微信回调页面返回错误码:" + info.errCode)
        // The branch is chosen first by errCode and then by request type. Share results map to RN
        // codes 0 for success, 2 for cancel and 1 for failure.
        when (info.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                if (info.type == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The auth code travels under the "code" extra, and setPackage keeps the
                    // broadcast inside this app.
                    val intent = Intent("com.hwy.wx.broadcast.loginsuccess")
                    intent.setPackage(packageName)
                    intent.putExtra("code", (info as SendAuth.Resp).code)
                    sendBroadcast(intent)
                } else if (info.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                    // The mini-program's extMsg always goes to the native listener, even while the
                    // RN SDK is running.
                    val extMsg = (info as WXLaunchMiniProgram.Resp).extMsg
                    listener?.success(extMsg)
                } else {
                    Debugger.info("微信分享 onResp: success")
                    if (BaseSdkTools.getInstance().isRNSdkRunning) {
                        WechatShareHelper.instance.notifyShareResultToRN(0)
                    } else {
                        listener?.success(info)
                    }
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                if (info.type == ConstantsAPI.COMMAND_SENDAUTH) {
                    // Only login has its own cancel broadcast, so a cancelled mini-program launch
                    // falls into the share branch below and is reported as a share cancel.
                    sendBroadcast(Intent("com.hwy.wx.broadcast.logincancel"))
                } else {
                    Debugger.info("微信分享 onResp: cancel")
                    if (BaseSdkTools.getInstance().isRNSdkRunning) {
                        WechatShareHelper.instance.notifyShareResultToRN(2)
                    } else {
                        listener?.cancel()
                    }
                }
            }
            else -> {
                // Any code other than ERR_OK and ERR_USER_CANCEL counts as failure. The login failure
                // broadcast carries no extras.
                if (info.type == ConstantsAPI.COMMAND_SENDAUTH) {
                    sendBroadcast(Intent("com.hwy.wx.broadcast.loginfail"))
                } else {
                    Debugger.info("微信分享 onResp: error")
                    //分享失败
                    if (BaseSdkTools.getInstance().isRNSdkRunning) {
                        WechatShareHelper.instance.notifyShareResultToRN(1)
                    } else {
                        listener?.fail(info)
                    }
                }
            }
        }
        // Every response ends here, so the activity closes whatever the outcome.
        finish()
    }
}
