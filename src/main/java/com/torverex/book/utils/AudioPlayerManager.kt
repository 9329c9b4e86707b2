/*
 * Keeps one app-wide AudioPlayer and drives it through playUrl and playLocal. Each of those reuses
 * the loaded source when the address matches, and otherwise resets the player and loads the new
 * one. Touching the object first selects the Exo2 engine, then creates the player and attaches a
 * forwarding callback. Player events therefore reach whichever listener setVideoCallBack stored
 * last. Only one listener is held at a time, and after clearVideoCallBack events are dropped.
 */
package com.torverex.book.utils

import app.server.ApiUrls
import app.base.core.application.BaseApplication
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.showStringToast
import com.torverex.book.widget.AudioPlayer
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

object AudioPlayerManager {

    /**
     * Created with the application context on first read, which happens inside the init block
     * below.
     */
    val audioPlayer by lazy {
        AudioPlayer(BaseApplication.context)
    }

    private var videoCallBack: GSYSampleCallBack? = null

    /**
     * The engine is chosen before audioPlayer is first read, so the player is created only after
     * the Exo2 choice is in place.
     */
    init {
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        audioPlayer.setReleaseWhenLossAudio(true)
        audioPlayer.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onStartPrepared(url: String?, vararg objects: Any?) {
                videoCallBack?.onStartPrepared(url, *objects)
            }

            override fun onPrepared(url: String?, vararg objects: Any?) {
                videoCallBack?.onPrepared(url, *objects)

            }

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                videoCallBack?.onAutoComplete(url, *objects)
            }

            override fun onClickStartError(url: String?, vararg objects: Any?) {
                videoCallBack?.onClickStartError(url, *objects)
            }

            override fun onPlayError(url: String?, vararg objects: Any?) {
                videoCallBack?.onPlayError(url, *objects)
            }
        })
    }

    fun setVideoCallBack(listener: GSYSampleCallBack) {
        videoCallBack = listener
    }

    fun setSpeed(speed: Float) {
        audioPlayer.setSpeed(speed, true)
    }

    fun isPlaying(): Boolean = audioPlayer.isPlaying()
    fun isPaused(): Boolean = audioPlayer.isPause()

    fun pauseIfPlaying() {
        audioPlayer.run {
            if (isPlaying()) {
                onVideoPause()
            }
        }
    }

    fun release() {
        audioPlayer.release()
    }

    fun clearVideoCallBack() {
        videoCallBack = null
    }

    fun reset() {
        audioPlayer.onVideoReset()
    }

    /**
     * A zero position is sent as 1; every other value, negatives included, passes through
     * unchanged.
     */
    fun seekTo(time: Long) {
        var second = time
        if (second == 0L) {
            second = 1
        }
        audioPlayer.seekTo(second)
    }

    fun playUrl(url: String) {
        if (url.isEmpty()) {
            showStringToast("无效播放链接")
            return
        }
        // Addresses that are not http URLs are treated as server paths and get ApiUrls.baseUrl in
        // front.
        val readUrl = url.let {
            if (PublicUtils.isHttpUrl(it)) it else ApiUrls.baseUrl + it
        }
        LogUtils.logDebug("audio readUrl is $readUrl")
        audioPlayer.run {
            // A new address resets the player and loads it fresh, while the same address keeps the
            // current source. If the player is then in its reset state it starts from position 0,
            // otherwise it resumes, so playing a paused track again continues where it stopped.
            if (readUrl != getUrl()) {
                this@AudioPlayerManager.reset()
                setUp(readUrl, false, "")
            }
            if (isInReset()) {
                setSeekOnStart(0)
                startPlayLogic()
            } else {
                onVideoResume(false)
            }
        }
    }

    fun playLocal(url: String?) {
        if (url.isNullOrEmpty()) {
            showStringToast("播放地址错误")
            return
        }
        audioPlayer.run {
            LogUtils.logInfo("startLocal is ${getUrl()}")
            if (url != getUrl()) {
                this@AudioPlayerManager.reset()
                setUp(url, false, "")
            }
            if (isInReset()) {
                setSeekOnStart(0)
                startPlayLogic()
            } else {
                onVideoResume(false)
            }
        }
    }

}
