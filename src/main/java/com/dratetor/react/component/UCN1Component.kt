/*
 * Connects the app's channel layer to the UCGameSdk. Init, login, logout, payment, exit and
 * role-report calls go to the SDK's default instance, and one subscribed receiver turns the SDK's
 * asynchronous events back into EventManage callbacks. initApplication must run first: its
 * lifecycle hook captures the launch data string that init later hands to the SDK as pullup_info.
 * init stores the Params that the init callbacks report back, and registers the receiver before it
 * starts the SDK. Payments are sent as a key-sorted map signed with MD5 and the app key, and
 * levelChange reports nothing until enterGame has run.
 */
package com.dratetor.react.component

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import com.alibaba.fastjson.JSON

import cn.gundam.sdk.shell.even.SDKEventReceiver
import cn.gundam.sdk.shell.even.Subscribe
import cn.gundam.sdk.shell.exception.AliLackActivityException
import cn.gundam.sdk.shell.exception.AliNotInitException
import cn.gundam.sdk.shell.open.OrderInfo
import cn.gundam.sdk.shell.open.ParamInfo
import cn.gundam.sdk.shell.open.UCLogLevel
import cn.gundam.sdk.shell.open.UCOrientation
import cn.gundam.sdk.shell.param.SDKParams
import cn.uc.gamesdk.UCGameSdk

import com.dratetor.react.component.rn.RnChannel3rdPackage
import com.dratetor.router.component.ChannelServiceComponent
import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.internal.EventManage
import com.dratetor.router.model.ChannelInfo
import com.dratetor.router.model.PurchaseInfo
import com.dratetor.router.model.ZhifuInfo
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.utils.Params

import java.util.HashMap
import java.util.Locale
import java.util.TreeMap

/**
 * UC渠道
 */
class UCN1Component : ChannelServiceComponent(), ReactBundleProtocol {
    /**
     * Set by enterGame and never cleared in this class, so levelChange stays silent until the
     * first enterGame call.
     */
    private var isEnterGame = false
    /**
     * Becomes true once a brought-to-front PublishActivity is finished in onActivityCreated; it is
     * never reset here, and the other lifecycle callbacks only log when it is set.
     */
    private var mRepeatCreate = false
    /**
     * Assigned in init and read by the init callbacks, so those callbacks would throw if the SDK
     * fired them before init had run.
     */
    private lateinit var params: Params
    private var ucAppAppid: String? = null
    /**
     * Filled from p2 in init, but zhifu replaces it with the ext's ucApiKey on the non-Yc path, so
     * sign always uses whichever key was stored last.
     */
    private var ucAppAppkey: String? = null
    private var ucAppCpid: String? = null
    /**
     * Launch data string of PublishMainActivity, empty when the intent carries no data;
     * getGameParam reads it once, so it reaches the SDK only if that activity was created before
     * init.
     */
    private var pullupInfo = ""

    override fun initApplication(params: Params) {
        // The lifecycle hook is installed only when enterType is not 1; otherwise pullupInfo stays
        // empty and repeat launches are not finished.
        if (projectInfo().enterType != 1) {
            getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    if (activity.javaClass.canonicalName == "org.zaltador.publish.PublishActivity") {
                        Debugger.info("onActivityCreated")
                        // 重复拉起的Activity实例直接结束
                        if (activity.intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
                            Debugger.info("onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT")
                            mRepeatCreate = true
                            activity.finish()
                            return
                        }
                    }
                    // Checked for every created activity, independently of the PublishActivity
                    // branch above; a null dataString is stored as an empty string.
                    if ("org.zaltador.publish.PublishMainActivity" == activity.javaClass.canonicalName) {
                        pullupInfo = activity.intent.dataString ?: ""
                        Debugger.info("ucn1 拉去参数$pullupInfo")
                    }
                }

                override fun onActivityStarted(activity: Activity) {
                    if (activity.javaClass.canonicalName == "org.zaltador.publish.PublishActivity") {
                        Debugger.info("onActivityStarted")
                        if (mRepeatCreate) {
                            Debugger.info("onActivityStarted is repeat activity!")
                        }
                    }
                }

                override fun onActivityResumed(activity: Activity) {
                    if (activity.javaClass.canonicalName == "org.zaltador.publish.PublishActivity") {
                        Debugger.info("onActivityResumed")
                        if (mRepeatCreate) {
                            Debugger.info("onActivityResumed is repeat activity!")
                        }
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    if (activity.javaClass.canonicalName == "org.zaltador.publish.PublishActivity") {
                        Debugger.info("onActivityPaused")
                        if (mRepeatCreate) {
                            Debugger.info("onActivityPaused is repeat activity!")
                        }
                    }
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                    if (activity.javaClass.canonicalName == "org.zaltador.publish.PublishActivity") {
                        Debugger.info("onActivityDestroyed")
                        if (mRepeatCreate) {
                            Debugger.info("onActivityDestroyed is repeat activity!")
                        }
                    }
                }
            })
        }
    }

    override fun init(params: Params) {
        this.params = params
        // getGameParam parses p1 and p4 with Integer.parseInt, so a missing p1 fails there with a
        // null assertion, and a non-numeric p1 or p4 fails with NumberFormatException.
        ucAppAppid = params.getString("p1")
        ucAppAppkey = params.getString("p2")
        ucAppCpid = params.getString("p4")
        Debugger.info("uc_app_appid=$ucAppAppid" + " uc_app_cpid =" + ucAppCpid)
        // Registered before initSdk so that the success or failure event reaches onInitSucc or
        // onInitFailed, which is where initFinish is normally reported.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver)
        try {
            UCGameSdk.defaultSdk()
                .initSdk(activity, getGameParam())
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
            Debugger.info("uc 初始化异常")
            // Only a missing activity is caught here; in that case failure is reported right away
            // instead of through the receiver.
            EventManage.getInstance().initFinish(params, false)
        }
    }

    override fun login() {
        Debugger.info("ucn1 调用登陆 ")
        try {
            // The outcome arrives later as a login success or failure event, and either way
            // EventManage.login receives a ChannelInfo.
            UCGameSdk.defaultSdk().login(activity, null)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
            Debugger.info("uc登陆异常")
            // A login that cannot start is reported the same way as onLoginFailed: a ChannelInfo
            // that carries only a message.
            val channelInfo = ChannelInfo()
            channelInfo.setMsg("uc登陆异常")
            EventManage.getInstance().login(channelInfo)
        } catch (e: AliNotInitException) {
            e.printStackTrace()
            Debugger.info("uc登陆异常")
            val channelInfo = ChannelInfo()
            channelInfo.setMsg("uc登陆异常")
            EventManage.getInstance().login(channelInfo)
        }

    }

    override fun logout() {
        Debugger.info("ucn1 调用登出")
        try {
            // Success comes back through the logout event; exceptions here are only printed, so
            // the caller gets no result for them.
            UCGameSdk.defaultSdk().logout(activity, null)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }

    }

    override fun zhifu(info: ZhifuInfo) {
        Debugger.info("uc 调用支付 :$info")
        // Parsed for every payment, though only the non-Yc branch reads it.
        val gameExt = JSON.parseObject(info.ext)
        val payParamMap = HashMap<String, Any?>()
        payParamMap["serverId"] = info.serverId
        payParamMap["roleId"] = info.roleId
        payParamMap["roleName"] = info.roleName
        payParamMap["grade"] = info.roleLevel
        payParamMap["notifyUrl"] = info.gameCallbackUrl
        // Yc projects treat gameCash as hundredths (600 gives 6.0), use the passport as account,
        // and send the bare order number as callbackInfo. Other projects use gameCash as is, use
        // the uid, and join server and order, so server "3" and order "A9" give "3_A9".
        val amount = if (projectInfo().isYc) {
            val money = info.gameCash.toFloat() / 100
            payParamMap["accountId"] = getAccountInfo().passport
            payParamMap["callbackInfo"] = info.gameOrderNo
            money
        } else {
            // Overwrites the stored key for this payment and for all later signing.
            ucAppAppkey = gameExt.getString("ucApiKey")
            val money = info.gameCash.toFloat()
            payParamMap["accountId"] = getAccountInfo().uid
            payParamMap["callbackInfo"] = info.serverId + "_" + info.gameOrderNo
            money
        }
        payParamMap["cpOrderId"] = info.gameOrderNo
        // The amount is always sent with two decimals and a dot, whatever the device locale, for
        // example 6.0 becomes "6.00".
        payParamMap["amount"] = String.format(Locale.US, "%.2f", amount)
        payParamMap["signType"] = "MD5"
        val payParam = SDKParams()
        // The signature is computed from the finished map, so any field added after this point is
        // sent but left out of the signature.
        payParam.putAll(payParamMap)
        payParam.put("sign", sign(payParamMap))
        Debugger.info("UC 支付参数$payParam")
        try {
            UCGameSdk.defaultSdk().pay(activity, payParam)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
            // Either exception reports payment failure with an empty PurchaseInfo, because the SDK
            // never opened its payment screen.
            EventManage.getInstance().zhifuFinish(PurchaseInfo(), false)
        } catch (e: AliNotInitException) {
            e.printStackTrace()
            EventManage.getInstance().zhifuFinish(PurchaseInfo(), false)
        }

    }

    override fun exitGame() {
        try {
            // When the player confirms, the exit event calls the host's exitGame; a cancel only
            // logs.
            UCGameSdk.defaultSdk().exit(activity, null)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }

    }

    private fun getGameParam(): SDKParams {
        val gameParamInfo = ParamInfo()
        // cpId is set only when p4 is non-empty, while gameId is always parsed and so always
        // required.
        if (!ToolHelper
                .stringTool()!!
                .isEmpty(ucAppCpid)
        ) {
            gameParamInfo.cpId = Integer.parseInt(ucAppCpid!!)
        }
        gameParamInfo.gameId = Integer.parseInt(ucAppAppid!!)
        gameParamInfo.serverId = 0
        // The screen tool's boolean picks the orientation: true gives LANDSCAPE, false gives
        // PORTRAIT.
        gameParamInfo.orientation =
            ( // 游戏的横竖屏状态
                if ((ToolHelper.screenTool()!!.screenOrientation()))
                    UCOrientation.LANDSCAPE
                else
                    UCOrientation.PORTRAIT)
        gameParamInfo.enablePayHistory = true
        gameParamInfo.enableUserChange = true
        val sdkParams = SDKParams()
        sdkParams.put("gameParams", gameParamInfo)
        sdkParams.put("debugMode", false)
        sdkParams.put("logLevel", UCLogLevel.DEBUG)
        // Whatever pullupInfo holds at the moment init runs is what the SDK sees; later launch
        // data is not passed on.
        sdkParams.put("pullup_info", pullupInfo)
        Debugger.info("cpid=$ucAppCpid" + " gameid=" + ucAppAppid)
        return sdkParams
    }

    /**
     * Walks the map in key order through a TreeMap and skips sign, signType and null values. It
     * joins key=value pairs with no separator, appends the current app key, removes every '&' and
     * returns the MD5 of the result. For example, amount=6.00 and roleId=7 with key K give the
     * string amount=6.00roleId=7K.
     */
    private fun sign(paramMap: Map<String, Any?>): String {
        //排序
        val sortmap = TreeMap(paramMap)

        val paramBuilder = StringBuilder(1024)
        for ((key, value1) in sortmap) {
            if ("sign" == key) {
                continue
            }

            if ("signType" == key) {
                continue
            }

            val value = value1 ?: continue
            paramBuilder.append(key).append("=").append(value)
        }
        val paramStr = paramBuilder.append(ucAppAppkey).toString().replace("&".toRegex(), "")
        return ToolHelper.stringTool()!!.MD5(paramStr)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the receiver that init registered, so no SDK events reach this component after
        // it is destroyed.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver)
    }

    /**
     * Each handler is private and is matched to an SDK event by its Subscribe number, then maps
     * that outcome onto an EventManage call or a log line.
     */
    private val receiver = object : SDKEventReceiver() {
        // 初始化成功回调
        @Subscribe(event = 1)
        private fun onInitSucc() {
            Debugger.info("uc 初始化成功")
            // Reports back with the Params that init stored.
            EventManage.getInstance().initFinish(params, true)
        }

        // 初始化失败回调
        @Subscribe(event = 2)
        private fun onInitFailed(desc: String?) {
            Debugger.info("uc 初始化失败$desc")
            EventManage.getInstance().initFinish(params, false)
        }

        // 登陆成功回调
        @Subscribe(event = 4)
        private fun onLoginSucc(ucsid: String?) {
            Debugger.info("uc 登陆成功:$ucsid")
            val channelInfo = ChannelInfo()
            // A fixed passport value marks this channel, and the SDK session id travels as the
            // password for the login handler.
            channelInfo.setPassport("UC_NEW")
            channelInfo.setPassword(ucsid)
            EventManage.getInstance().login(channelInfo)
        }

        // 登陆失败回调
        @Subscribe(event = 5)
        private fun onLoginFailed(desc: String?) {
            Debugger.info("uc 登陆失败 $desc")
            val info = ChannelInfo()
            // A null description is passed on as an empty message.
            info.setMsg(desc ?: "")
            EventManage.getInstance().login(info)
        }

        // 登出成功回调
        @Subscribe(event = 13)
        private fun onLogoutSucc() {
            Debugger.info("uc 登出成功")
            EventManage.getInstance().logout()
        }

        // 登出失败回调
        @Subscribe(event = 14)
        private fun onLogoutFailed() {
            Debugger.info("uc 登出失败")
        }

        // 退出游戏回调
        @Subscribe(event = 15)
        private fun onExit(desc: String?) {
            Debugger.info("uc 退出exit")
            val projectTool = ToolHelper.projectTool()!!
            // Exiting the game is left to the host's project tool once the SDK confirms.
            projectTool.exitGame()
        }

        // 退出游戏取消回调
        @Subscribe(event = 16)
        private fun onExitCanceled(desc: String?) {
            Debugger.info("uc 退出exit取消")
        }

        // 支付订单创建成功回调
        @Subscribe(event = 7)
        private fun onCreateOrderSucc(orderInfo: OrderInfo) {
            val purchaseInfo = PurchaseInfo()
            Debugger.info("uc 支付创建订单成功" + orderInfo.describeContents() + "," + orderInfo.getOrderId())
            // Success is reported as soon as the order is created, with an empty PurchaseInfo; the
            // order id is only logged.
            EventManage.getInstance().zhifuFinish(purchaseInfo, true)
        }

        // 支付用户退出回调
        @Subscribe(event = 8)
        private fun onPayUserExit(orderInfo: OrderInfo?) {
            // No zhifuFinish is sent here, so a payment the user leaves gets no result from this
            // receiver.
            Debugger.info("uc 支付用户退出")
        }

        // 切换账号回调
        @Subscribe(event = 23)
        private fun onAccountSwitchRequest(ucsid: String?) {
            Debugger.info("uc 切换账号")
            // An account switch request is reported as a plain logout; the session id passed in is
            // not used.
            EventManage.getInstance().logout()
        }
    }

    override fun createRole(params: Params) {
        Debugger.info("uc 上报数据--------创角")
        // Role reports send six fields read from roleInfo(), with level and creation time
        // converted to Long. enterGame and levelChange build the same payload.
        val paramInfo = SDKParams()
        // 角色ID
        paramInfo.put("roleId", roleInfo().id)
        // 角色名称
        paramInfo.put("roleName", roleInfo().name)
        // 角色等级
        paramInfo.put("roleLevel", roleInfo().level.toLong())
        // 区服ID
        paramInfo.put("zoneId", roleInfo().serverId)
        // 区服名称
        paramInfo.put("zoneName", roleInfo().serverName)
        // 创角时间
        paramInfo.put("roleCTime", roleInfo().createTime.toLong())

        Debugger.info(" 角色id：${roleInfo().id} 角色名称:${roleInfo().name} 角色等级:${roleInfo().level.toLong()} 大区Id：${roleInfo().serverId} 大区名称：${roleInfo().serverName} 创角时间：${roleInfo().createTime.toLong()}")
        try {
            // Exceptions from the SDK are only printed, so a failed report is not retried or
            // passed on.
            UCGameSdk.defaultSdk().submitRoleData(activity, paramInfo)
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        }
    }

    override fun enterGame(params: Params) {
        // Unlocks level-change reporting for the rest of this component's life.
        isEnterGame = true;
        Debugger.info("uc 上报数据--------进入游戏")
        val paramInfo = SDKParams()
        // 角色ID
        paramInfo.put("roleId", roleInfo().id)
        // 角色名称
        paramInfo.put("roleName", roleInfo().name)
        // 角色等级
        paramInfo.put("roleLevel", roleInfo().level.toLong())
        // 区服ID
        paramInfo.put("zoneId", roleInfo().serverId )
        // 区服名称
        paramInfo.put("zoneName", roleInfo().serverName)
        // 创角时间
        paramInfo.put("roleCTime", roleInfo().createTime.toLong())

        Debugger.info(" 角色id：${roleInfo().id} 角色名称:${roleInfo().name} 角色等级:${roleInfo().level.toLong()} 大区Id：${roleInfo().serverId} 大区名称：${roleInfo().serverName} 创角时间：${roleInfo().createTime.toLong()}")
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, paramInfo)
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        }
    }

    override fun levelChange(params: Params) {
        // Level changes reported before enterGame are dropped without any log.
        if (isEnterGame) {
            Debugger.info("uc 上报数据--------等级变化")
            val paramInfo = SDKParams()
            // 角色ID
            paramInfo.put("roleId", roleInfo().id)
            // 角色名称
            paramInfo.put("roleName", roleInfo().name)
            // 角色等级
            paramInfo.put("roleLevel", roleInfo().level.toLong())
            // 区服ID
            paramInfo.put("zoneId", roleInfo().serverId)
            // 区服名称
            paramInfo.put("zoneName", roleInfo().serverName)
            // 创角时间
            paramInfo.put("roleCTime", roleInfo().createTime.toLong())

            Debugger.info("角色id：${roleInfo().id} 角色名称:${roleInfo().name} 角色等级:${roleInfo().level.toLong()} 大区Id：${roleInfo().serverId} 大区名称：${roleInfo().serverName} 创角时间：${roleInfo().createTime.toLong()}")
            try {
                UCGameSdk.defaultSdk().submitRoleData(activity, paramInfo)
            } catch (e: AliNotInitException) {
                e.printStackTrace()
            } catch (e: AliLackActivityException) {
                e.printStackTrace()
            }
        }
    }
    override fun getReactPackage(): Any {
        // Supplies the React Native package that bridges this channel to the JS side.
        return RnChannel3rdPackage() //RN渠道桥接文件
    }

    override fun bundleName(): String {
        // The bundle name and the module name are the same string.
        return "channel3rd"
    }

    override fun moduleName(): String {
        return "channel3rd"
    }
}
