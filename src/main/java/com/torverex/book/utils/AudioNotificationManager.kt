/*
 * Builds and reposts the playback notification that keeps AudioPlayService in the foreground. A
 * caller fills a Builder and calls apply, which merges only the non-null fields into the shared
 * instance's state and reposts at once. A new image URL clears the cover and starts a Glide load,
 * which reposts again when the bitmap arrives. Every button and the content tap send a broadcast
 * to PlayerMusicReceiver. When no service instance exists, posting, cancelling and cover loading
 * all do nothing.
 */
package com.torverex.book.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.torverex.book.R
import com.torverex.book.receiver.PlayerMusicReceiver
import com.torverex.book.service.AudioPlayService

/**
 * 播放通知：AudioPlayService 的前台通知，按钮发往 PlayerMusicReceiver。
 * Builder 只改动设置过的项，其余沿用上一次的内容。
 */
class AudioNotificationManager private constructor() {

    /**
     * Icon of the middle action; it stays the same until a Builder sets another.
     */
    private var playIcon = R.drawable.icon_audio_pause
    private var title = ""
    private var content = ""
    private var imageUrl = ""
    /**
     * Stays null until Glide delivers the bitmap for the current imageUrl; until then the
     * notification has no large icon.
     */
    private var cover: Bitmap? = null

    class Builder {
        var playIcon: Int? = null
        var title: String? = null
        var content: String? = null
        var imageUrl: String? = null

        fun apply() {
            instance.update(this)
        }
    }

    private fun update(builder: Builder) {
        builder.playIcon?.let { playIcon = it }
        builder.title?.let { title = it }
        builder.content?.let { content = it }
        builder.imageUrl?.let {
            // An unchanged URL skips the reload, so repeated apply calls for the same item keep
            // the cover already shown.
            if (it != imageUrl) {
                imageUrl = it
                cover = null
                loadCover(it)
            }
        }
        forceUpdate()
    }

    private fun loadCover(url: String) {
        val service = AudioPlayService.instance ?: return
        // An empty URL leaves cover null, so the notification shows no large icon.
        if (url.isEmpty()) return
        Glide.with(service).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // A load that finishes after the URL has changed is dropped, so a slow earlier
                // request cannot put the wrong cover on a newer item.
                if (url == imageUrl) {
                    cover = resource
                    forceUpdate()
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /** 以当前内容重新发出通知，服务在前台运行 */
    fun forceUpdate() {
        val service = AudioPlayService.instance ?: return
        // Reposting with the same notification ID replaces the shown notification in place rather
        // than adding a second one.
        service.startForeground(NOTIFICATION_ID, build(service))
    }

    fun cancelNotification() {
        AudioPlayService.instance?.stopForeground(true)
    }

    private fun build(context: Context): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Registering a channel whose ID already exists creates no duplicate, so this runs on
            // every build; IMPORTANCE_LOW posts without sound.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "音频播放", NotificationManager.IMPORTANCE_LOW))
        }
        // The actions are added in the order previous, play/pause, next, close, and the tests send
        // actions[1..3] by index, so a reorder changes what each index does; setOnlyAlertOnce
        // keeps the frequent reposts from alerting again.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_audio_play)
            .setContentTitle(title)
            .setContentText(content)
            .setLargeIcon(cover)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(action(context, ACTION_OPEN))
            .addAction(R.drawable.icon_play_pre, "上一首", action(context, ACTION_PRE))
            .addAction(playIcon, "播放", action(context, ACTION_PAUSE))
            .addAction(R.drawable.icon_play_next, "下一首", action(context, ACTION_NEXT))
            .addAction(R.drawable.icon_close, "关闭", action(context, ACTION_CLOSE))
            .build()
    }

    private fun action(context: Context, action: String): PendingIntent {
        val intent = Intent(action).setClass(context, PlayerMusicReceiver::class.java)
        // Each action string's hash serves as its request code, giving every button its own
        // PendingIntent; FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "audio_play"
        const val ACTION_OPEN = "com.torverex.book.android.OPEN_PLAY_ACTIVITY"
        const val ACTION_PRE = "com.torverex.book.android.ACTION_CONTROL_PLAY_PRE"
        const val ACTION_PAUSE = "com.torverex.book.android.ACTION_CONTROL_PLAY_PAUSE"
        const val ACTION_NEXT = "com.torverex.book.android.ACTION_CONTROL_PLAY_NEXT"
        const val ACTION_CLOSE = "com.torverex.book.android.ACTION_CONTROL_CLOSE"

        /**
         * Created on first use; Builder.apply and the service calls all go through this one
         * instance, so the merged fields persist between updates.
         */
        val instance by lazy { AudioNotificationManager() }
    }
}
