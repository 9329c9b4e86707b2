/*
 * Reacts to the screen-off broadcast by logging and asking the running audio service to refresh
 * its notification. The screen-on broadcast is matched but does nothing.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.torverex.base.utils.LogUtils
import com.torverex.book.service.AudioPlayService

class ScreenOffReceiver :BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // A null or unmatched action falls through every branch, so nothing happens.
        when (intent.action) {
            "android.intent.action.SCREEN_ON" -> {

            }
            "android.intent.action.SCREEN_OFF" -> {
                LogUtils.logDebug("收到锁屏通知")
                // instance can be null, in which case the notification refresh is
                // skipped.
                val service=AudioPlayService.instance
                service?.refreshNotification()

            }
        }
    }

}
