package com.dratetor.react.component

import android.content.Context

/**
 * Moves files into the device's album.
 */
object GeneralHelper {
    interface MoveFileListener {
        fun onSuccess()

        fun onFail()
    }

    @JvmStatic
    fun moveFileToDCIM(context: Context, path: String, appName: String, listener: MoveFileListener) {
        throw UnsupportedOperationException("moveFileToDCIM: issue 8")
    }
}
