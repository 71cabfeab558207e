/*
 * Forwards the events of one RxFFmpeg run to the client process through the client's Messenger.
 * Progress goes out as an update carrying the value. Finish, cancel and error each send a result
 * message with a string, the source path on success and the reason otherwise, and then a dismiss
 * message that makes the client close its dialog and end the service process.
 */
package com.dratetor.react.component.impl

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import io.microshow.rxffmpeg.RxFFmpegSubscriber

class CompressSubscriber(
    private val originFilePath: String,
    private val clientMessenger: Messenger,
    private val handler: Handler
) : RxFFmpegSubscriber() {

    override fun onFinish() {
        // Success goes out before dismiss, so the client handles the result before it unbinds and
        // kills this process.
        sendResultMessage(RecordConstants.HANDLER_WHAT_COMPRESS_SUCCESS, originFilePath)
        sendMessage(RecordConstants.HANDLER_WHAT_DISMISS_PROGRESS_DIALOG, -1)
        dispose()
    }

    override fun onProgress(progress: Int, progressTime: Long) {
        sendMessage(RecordConstants.HANDLER_WHAT_UPDATE_PROGRESS, progress)
    }

    override fun onCancel() {
        sendResultMessage(RecordConstants.HANDLER_WHAT_COMPRESS_FAILURE, "canceled")
        sendMessage(RecordConstants.HANDLER_WHAT_DISMISS_PROGRESS_DIALOG, -1)
    }

    override fun onError(message: String) {
        sendResultMessage(RecordConstants.HANDLER_WHAT_COMPRESS_FAILURE, message)
        sendMessage(RecordConstants.HANDLER_WHAT_DISMISS_PROGRESS_DIALOG, -1)
        dispose()
    }

    /**
     * 发送进度相关消息
     */
    private fun sendMessage(what: Int, progress: Int) {
        try {
            val message = handler.obtainMessage(what)
            // A negative value, as the -1 from the dismiss calls, sends the message with no
            // bundle.
            if (progress >= 0) {
                val bundle = Bundle()
                bundle.putInt(RecordConstants.KEY_PROGRESS, progress)
                message.data = bundle
            }
            clientMessenger.send(message)
        } catch (e: RemoteException) {
            // A RemoteException, e.g. when the client process is gone, is only printed and the
            // event is lost.
            e.printStackTrace()
        }
    }

    /**
     * 发送结果相关消息
     */
    private fun sendResultMessage(what: Int, data: String) {
        try {
            val message = handler.obtainMessage(what)
            val bundle = Bundle()
            bundle.putString(RecordConstants.KEY_DATA, data)
            message.data = bundle
            clientMessenger.send(message)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}
