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
        // The result (5 with the source path) goes before 3, because the client's what 3 handling
        // unbinds and kills this process.
        sendResultMessage(5, originFilePath)
        sendMessage(3, -1)
        dispose()
    }

    override fun onProgress(progress: Int, progressTime: Long) {
        sendMessage(2, progress)
    }

    override fun onCancel() {
        // Cancel reports 6 with "canceled", then closes the dialog with 3.
        sendResultMessage(6, "canceled")
        sendMessage(3, -1)
    }

    override fun onError(message: String) {
        sendResultMessage(6, message)
        sendMessage(3, -1)
        dispose()
    }

    /**
     * 发送进度相关消息
     */
    private fun sendMessage(what: Int, progress: Int) {
        try {
            // handler only supplies a pooled Message; delivery goes through clientMessenger to the
            // client's handler.
            val message = handler.obtainMessage(what)
            // A negative progress sends no bundle; -1 marks the close message 3.
            if (progress >= 0) {
                val bundle = Bundle()
                bundle.putInt("progress", progress)
                message.data = bundle
            }
            clientMessenger.send(message)
        } catch (e: RemoteException) {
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
            bundle.putString("data", data)
            message.data = bundle
            clientMessenger.send(message)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}
