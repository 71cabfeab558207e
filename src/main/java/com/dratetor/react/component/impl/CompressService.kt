/*
 * Bound service side of the compression handshake. onBind keeps the path, bit rate and scale from
 * the binding intent and returns a Messenger binder. When the client's connect message arrives
 * with a reply Messenger, the handler tells the client to open its progress dialog with this
 * process id, then calls CompressTool.compress, which reports back through that same Messenger.
 */
package com.dratetor.react.component.impl

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

class CompressService : Service() {

    private lateinit var compressScale: String

    private lateinit var filePath: String

    private lateinit var compressBitRate: String

    /**
     * 通信信使
     */
    private lateinit var clientMessenger: Messenger

    /**
     * 处理客户端发来的消息
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == RecordConstants.HANDLER_WHAT_BUILD_MESSENGER_CONNECT) {
                clientMessenger = msg.replyTo
                showProgressDialog()
                //开始压缩
                CompressTool.compress(filePath, compressBitRate, compressScale, clientMessenger)
            }
        }
    }

    private val messenger: Messenger = Messenger(handler)

    override fun onBind(intent: Intent): IBinder {
        // The binder is only handed out after these three fields are set, so the handler never
        // reads them uninitialised; a missing extra becomes an empty string.
        filePath = intent.getStringExtra("filePath") ?: ""
        compressBitRate = intent.getStringExtra("compressBitRate") ?: ""
        compressScale = intent.getStringExtra("compressScare") ?: ""

        return messenger.binder
    }

    /**
     * 通知客户端显示进度框，并带上当前进程号
     */
    private fun showProgressDialog() {
        try {
            val message = handler.obtainMessage(RecordConstants.HANDLER_WHAT_CREATE_PROGRESS_DIALOG)
            val bundle = Bundle()
            // The client kills this pid once compression ends, which stops this service process.
            val pid = android.os.Process.myPid()
            bundle.putInt(RecordConstants.KEY_PID, pid)
            message.data = bundle
            clientMessenger.send(message)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Not sticky: a killed process is not recreated on its own, and compression only starts
        // through binding.
        return Service.START_NOT_STICKY
    }
}
