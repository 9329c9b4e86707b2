/*
 * Receives callbacks from the igexin push SDK. The client id is stored through LoginUtils.
 * Transmitted payloads are decoded to a JSON string, parsed into MessageBean and handed to
 * MessageHelper. The remaining callbacks have empty bodies.
 */
package com.torverex.book.service

import android.content.Context
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.LogUtils
import com.torverex.book.bean.MessageBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.MessageHelper
import com.igexin.sdk.GTIntentService

class GTService : GTIntentService() {

    override fun onReceiveOnlineState(context: Context?, onlineState: Boolean) {

    }

    override fun onReceiveClientId(context: Context?, clientid: String) {
        LogUtils.logInfo("onReceiveClientId -> clientid = $clientid")
        // Stores the client id each time the SDK reports one.
        LoginUtils.setClientId(clientid)
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage) {
        // Empty payloads are ignored without logging.
        if (msg.payload.isNotEmpty()) {
            // A malformed payload is printed and dropped so it never propagates out of onReceiveMessageData.
            try {
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                val payload = String(msg.payload)
                LogUtils.logInfo("onReceiveMessageData $payload")
                // This local msg shadows the parameter, so from here on msg is the parsed
                // MessageBean, passed on with this service as the context.
                val msg = GsonUtils.fromJson(payload, MessageBean::class.java)
                MessageHelper.handleMessage(this, msg, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onReceiveServicePid(context: Context?, bindId: Int) {

    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage) {

    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {

    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {

    }
}
