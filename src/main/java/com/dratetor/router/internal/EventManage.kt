/*
 * Every answer goes to the game through GameProxyTool as an event with flag "100" or "101". login
 * and logout also update the kept account, which other code reads through the shared instance.
 */
package com.dratetor.router.internal

import com.alibaba.fastjson.JSONObject
import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.model.AccountInfo
import com.dratetor.router.model.ChannelInfo
import com.dratetor.router.model.PurchaseInfo
import com.dratetor.router.model.RoleInfo
import com.dratetor.router.utils.Params

/**
 * Carries a channel's answers to the game (init, login, logout, pay) and keeps the last login's
 * account and the last reported role.
 */
class EventManage {
    var accountInfo = AccountInfo("", "")
        private set
    var roleInfo = RoleInfo(Params())

    fun initFinish(params: Params, success: Boolean) {
        send("init", success, null, if (success) "" else "init failed")
    }

    /** A passport means the channel signed the user in; otherwise the message says why not. */
    fun login(info: ChannelInfo) {
        // An empty passport is a failure, and the kept account is left as it was.
        if (info.passport.isEmpty()) {
            send("login", false, null, info.msg)
            return
        }
        // The channel's password is kept as the account's uid.
        accountInfo = AccountInfo(info.passport, info.password)
        val data = JSONObject()
        data["passport"] = info.passport
        data["password"] = info.password
        send("login", true, data, "")
    }

    fun logout() {
        // Cleared to empty strings, the same state as before any login.
        accountInfo = AccountInfo("", "")
        send("logout", true, null, "")
    }

    fun zhifuFinish(info: PurchaseInfo, success: Boolean) {
        send("pay", success, null, "")
    }

    private fun send(event: String, success: Boolean, data: JSONObject?, msg: String) {
        // Uses the same flag values as GameProxyTool.SUCCESS and FAIL.
        ToolHelper.gameProxyTool().callUnity(event, if (success) "100" else "101", data, msg)
    }

    companion object {
        @JvmField
        val instance = EventManage()

        @JvmStatic
        fun getInstance() = instance
    }
}
