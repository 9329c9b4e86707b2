/*
 * Turns notification broadcasts into player actions. One action opens a player screen; the others
 * forward previous, play/pause, next and close to the running AudioPlayService. Actions are
 * matched by exact string, and a null intent or an unlisted action does nothing.
 */
package com.torverex.book.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torverex.book.module.book.audio.play.AudioPlayActivity
import com.torverex.book.module.course.player.audio.AudioCoursePlayActivity
import com.torverex.book.service.AudioPlayService

class PlayerMusicReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // equals on a nullable action returns false for null, so an intent without an action
            // falls through every branch.
            if (intent.action.equals("com.torverex.book.android.OPEN_PLAY_ACTIVITY")) {
                if (context != null) {
                    // Only open a player while something is playing; a book opens the book player
                    if (AudioPlayService.instance?.getCurrentAudio() != null) {
                        // If the current audio has a book set, the book player opens; with no book
                        // it is treated as a course and the course player opens.
                        if (AudioPlayService.instance?.book != null) {
                            AudioPlayActivity.launchFromService(context)
                        } else {
                            AudioCoursePlayActivity.launchFromService(context)
                        }
                    }
                }
            } else if (intent.action.equals("com.torverex.book.android.ACTION_CONTROL_PLAY_PRE")) {
                // When instance is null, each control action is silently dropped.
                AudioPlayService.instance?.playPrevious()
            } else if (intent.action.equals("com.torverex.book.android.ACTION_CONTROL_PLAY_PAUSE")) {
                AudioPlayService.instance?.togglePlay()
            } else if (intent.action.equals("com.torverex.book.android.ACTION_CONTROL_PLAY_NEXT")) {
                AudioPlayService.instance?.playNext(true)
            } else if (intent.action.equals("com.torverex.book.android.ACTION_CONTROL_CLOSE")) {
                AudioPlayService.instance?.stopService()
            }
        }
    }

}
