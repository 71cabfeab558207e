/*
 * Receives the result Intent that the Douyin open SDK sends back after a share, turns it into a
 * success, cancel or error outcome, and then closes itself. onCreate hands the launching Intent to
 * the SDK API, passing this activity as the handler, so the SDK can call back onResp or
 * onErrorIntent here. Each outcome goes one of two ways, chosen by whether the RN SDK is running.
 * One way is a "tikTokShareResult" event with a code string for the React Native side. The other
 * is the native listener and share info held on DouyinComponent. Incoming requests in onReq are
 * ignored.
 */
package com.brivadex.share.callbackact

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.react.component.DouyinComponent
import com.dratetor.react.component.ShareTikTokLog
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.protocol.function.share.SharePlatformType

class TikTokCallbackActivity : Activity(), IApiEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A new API object is created on each launch, and handleIntent routes the parsed Intent to
        // this activity's handler methods.
        val api = DouYinOpenApiFactory.create(this)
        api.handleIntent(intent, this)
        ShareTikTokLog.i("TikTokCallbackActivity|onCreate")

    }

    /**
     * Only responses of type 4 are acted on. Any other type reaches finish with nothing reported
     * to RN or to the listener.
     */
    override fun onResp(resp: BaseResp) {
        ShareTikTokLog.i("onResp1|resp|msg|${resp.errorMsg}|code|${resp.errorCode}|extra|${resp.extras}")
        val shareListener = DouyinComponent.shareListener
        // 4: share response type
        if (resp.type == 4) {
            resp.run {
                // A type-4 response is expected to be a Share.Response, and the cast inside run
                // lets the following lines read isSuccess, isCancel and subErrorCode directly.
                this as Share.Response

                ShareTikTokLog.i("onResp2|resp|msg|${resp.errorMsg}|code|${resp.errorCode}|subErrorCode|$subErrorCode")
                // isSuccess is checked before isCancel, and everything else counts as an error.
                // The codes sent to RN are "0" for success, "2" for cancel and "1" for error.
                if (this.isSuccess) {
                    ShareTikTokLog.i("onResp|tiktok share success")
                    // While the RN SDK runs, only the RN event is sent and the native listener is
                    // skipped. Otherwise the listener is called only when both it and shareInfo
                    // are non-null, and the result is dropped silently if either is missing.
                    if (BaseSdkTools.getInstance().isRNSdkRunning) {
                        notifyShareResultToRN("0")
                    } else {
                        val infoData = DouyinComponent.shareInfo
                        if (infoData != null && shareListener != null) {
                            shareListener.onSuccess(SharePlatformType.tiktok, infoData)
                        }
                    }
                } else {
                    if (this.isCancel) {
                        ShareTikTokLog.i("onResp|tiktok share cancel")
                        if (BaseSdkTools.getInstance().isRNSdkRunning) {
                            notifyShareResultToRN("2")
                        } else {
                            val infoData = DouyinComponent.shareInfo
                            if (infoData != null && shareListener != null) {
                                shareListener.onCancel(SharePlatformType.tiktok, infoData)
                            }
                        }
                    } else {
                        ShareTikTokLog.i("onResp|tiktok share error")
                        if (BaseSdkTools.getInstance().isRNSdkRunning) {
                            notifyShareResultToRN("1")
                        } else {
                            val infoData = DouyinComponent.shareInfo
                            if (infoData != null && shareListener != null) {
                                shareListener.onFail(SharePlatformType.tiktok, infoData)
                            }
                        }
                    }
                }
            }
        }

        // finish runs for every response, including ignored types, so the activity never stays
        // open after a callback.
        finish()
    }

    /**
     * Unlike onResp, this reports to both the native listener and RN, and only when both the
     * listener and the share info exist. The activity closes either way.
     */
    override fun onErrorIntent(intent: Intent) {
        val shareListener = DouyinComponent.shareListener
        if (shareListener != null) {
            val infoData = DouyinComponent.shareInfo
            if (infoData != null) {
                ToolHelper.appTool()?.toast("Intent出错")
                shareListener.onFail(SharePlatformType.tiktok, infoData)
                notifyShareResultToRN("1")
                ShareTikTokLog.i("onErrorIntent|tiktok share error")
            }
        }
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    /**
     * The code string is the only payload of the event, and the receiver must map "0", "1" and "2"
     * back to success, error and cancel.
     */
    fun notifyShareResultToRN(code: String) {
        ShareTikTokLog.i("notify TikTok share result to RN module, code = $code")
        ComponentEventHelper.eventHandler("tikTokShareResult", code)
    }
}
