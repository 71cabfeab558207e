package com.dratetor.react.component

import com.dratetor.router.component.ExtendServiceComponent

class RnPushServiceComponent : ExtendServiceComponent() {
    fun afterInit() {
        throw UnsupportedOperationException("push: issue 11")
    }

    fun doGetNotificationState() {
        throw UnsupportedOperationException("push: issue 11")
    }

    fun doJumpNotificationSetting() {
        throw UnsupportedOperationException("push: issue 11")
    }
}
