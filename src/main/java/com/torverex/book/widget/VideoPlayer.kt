/*
 * A customised StandardGSYVideoPlayer that adds a double-tap speed menu, 15-second skip buttons, a
 * network-speed label, a remote thumbnail and a progress callback. init() wires the controls of
 * the video_player_custom layout. startWindowFullscreen and resolveNormalVideoShow carry the
 * thumbnail URL and the chosen speed between the inline player and the fullscreen player. The back
 * button and skip buttons are hidden inline and shown only in fullscreen. setProgressAndTime
 * forwards each non-zero progress value to the listener registered through
 * setOnCurrentTimeListener.
 */
package com.torverex.book.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.core.application.BaseApplication
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.utils.GlideUtils

class VideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    interface OnCurrentProgressListener {
        fun onProgress(progress: Int)
    }

    /**
     * Set by setOnCurrentTimeListener and called from setProgressAndTime; while it is null,
     * progress updates reach no one.
     */
    private var onCurrentProgressListener: OnCurrentProgressListener? = null
    /**
     * Kept so the same image can be reapplied to the other player instance when entering or
     * leaving fullscreen.
     */
    private var thumbImageUrl = ""

    /**
     * Last speed chosen here; it is copied to the fullscreen player and read back from it on exit.
     */
    private var mCurSpeed = 1f

    private fun setNetSpeed(speed: String) {
        val tvProgress = findViewById<TextView>(R.id.tv_progress)
        tvProgress?.text = speed
    }

    /**
     * True only when the player's network state string equals "NONE".
     */
    fun netStateNone() = mNetSate == "NONE"

    /**
     * Shows or hides the back button and both skip buttons together; these must exist in the
     * layout or findViewById returns null and the assignment fails.
     */
    private fun setFullVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.back).visibility = visibility
        findViewById<ImageView>(R.id.iv_next_15).visibility = visibility
        findViewById<ImageView>(R.id.iv_pre_15).visibility = visibility
    }

    /**
     * While playing, the player's setSpeedPlaying is used, otherwise its setSpeed; the value is
     * then stored, shown on the label (for example "1.5X") and the speed menu is closed.
     */
    private fun setCurSpeed(speed: Float) {
        isInPlayingState.let {
            if (it) {
                setSpeedPlaying(speed, true)
            } else {
                setSpeed(speed, true)
            }
        }
        mCurSpeed = speed
        findViewById<TextView>(R.id.tv_speed).text = "${speed}X"
        findViewById<LinearLayout>(R.id.ll_speed).visibility = GONE
    }

    override fun init(context: Context) {
        super.init(context)

        // Inline players start with the fullscreen-only controls hidden.
        setFullVisibility(GONE)

        val rootView = rootView

        // Labels the button with the player's current speed, so a default speed of 1.0 shows as
        // "1.0X".
        rootView.findViewById<TextView>(R.id.tv_speed).text = "${speed}X"

        // Double-tapping the speed label opens the menu, and double-tapping the menu closes it
        // without changing speed.
        rootView.findViewById<TextView>(R.id.tv_speed).setOnDoubleClickListener {
            rootView.findViewById<LinearLayout>(R.id.ll_speed).visibility = VISIBLE
        }

        rootView.findViewById<LinearLayout>(R.id.ll_speed).setOnDoubleClickListener {
            rootView.findViewById<LinearLayout>(R.id.ll_speed).visibility = GONE
        }

        rootView.findViewById<TextView>(R.id.tv_0_5).setOnDoubleClickListener { setCurSpeed(0.5f) }
        rootView.findViewById<TextView>(R.id.tv_0_8).setOnDoubleClickListener { setCurSpeed(0.8f) }
        rootView.findViewById<TextView>(R.id.tv_1_0).setOnDoubleClickListener { setCurSpeed(1.0f) }
        rootView.findViewById<TextView>(R.id.tv_1_2).setOnDoubleClickListener { setCurSpeed(1.2f) }
        rootView.findViewById<TextView>(R.id.tv_1_5).setOnDoubleClickListener { setCurSpeed(1.5f) }
        rootView.findViewById<TextView>(R.id.tv_2_0).setOnDoubleClickListener { setCurSpeed(2.0f) }

        // Jump back 15 seconds
        rootView.findViewById<ImageView>(R.id.iv_pre_15).setOnDoubleClickListener {
            isInPlayingState.let {
                if (!it) return@let
                // Skipping back needs more than 16 s played: at 20 000 ms it seeks to 5 000 ms, at
                // 16 000 ms it does nothing.
                if (currentPositionWhenPlaying <= 16 * 1000) {
                    return@let
                }
                seekTo(currentPositionWhenPlaying - 15 * 1000)
            }

        }

        // Jump forward 15 seconds
        rootView.findViewById<ImageView>(R.id.iv_next_15).setOnDoubleClickListener {
            isInPlayingState.let {
                if (!it) return@let
                // Skipping forward needs more than 16 s left: with a duration of 60 000 ms and a
                // position of 40 000 ms it seeks to 55 000 ms, at 45 000 ms it does nothing.
                if (duration - currentPositionWhenPlaying <= 16 * 1000) {
                    return@let
                }
                seekTo(currentPositionWhenPlaying + 15 * 1000)
            }
        }
    }

    override fun getLayoutId() = R.layout.video_player_custom

    override fun onBufferingUpdate(percent: Int) {
        super.onBufferingUpdate(percent)
        // Each buffering update refreshes tv_progress with the player's current network-speed
        // text.
        setNetSpeed(netSpeedText)
    }

    override fun resolveNormalVideoShow(
        oldF: View?,
        vp: ViewGroup?,
        gsyVideoPlayer: GSYVideoPlayer?
    ) {
        // gsyVideoPlayer is the player being left; its speed is read before super runs, and 1 is
        // used if it is null.
        val mSpeed = gsyVideoPlayer?.speed ?: 1f
        mCurSpeed = mSpeed
        LogUtils.logDebug("mSpeed $mSpeed")
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer)
        if (gsyVideoPlayer != null) {
            val player = gsyVideoPlayer as VideoPlayer
            player.setFullVisibility(GONE)
            player.setThumbImage(thumbImageUrl)
            // The speed is reapplied after super restores this player, so playback keeps the
            // fullscreen speed.
            setCurSpeed(mCurSpeed)
        }
    }

    fun setOnCurrentTimeListener(onCurrentProgressListener: OnCurrentProgressListener) {
        this.onCurrentProgressListener = onCurrentProgressListener
    }

    override fun setProgressAndTime(
        progress: Long,
        secProgress: Long,
        currentTime: Long,
        totalTime: Long,
        forceChange: Boolean
    ) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime, forceChange)
        // A progress of zero is not forwarded; other values are narrowed from Long to Int.
        if (progress != 0L) {
            onCurrentProgressListener?.onProgress(progress.toInt())
        }
    }

    fun setThumbImage(url: String) {
        thumbImageUrl = url
        setThumbImage()
    }

    override fun startWindowFullscreen(
        context: Context?,
        actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer {
        // The fullscreen copy receives the skip controls, the thumbnail and the current speed
        // before it is returned.
        val player =
            super.startWindowFullscreen(context, actionBar, statusBar) as VideoPlayer
        player.setFullVisibility(VISIBLE)
        player.setThumbImage(thumbImageUrl)
        player.setCurSpeed(mCurSpeed)
        return player
    }

    private fun setThumbImage() {
        val context = BaseApplication.context
        val thumbImageView = findViewById<ImageView>(R.id.thumbImage)
        // Uses the application context and passes R.drawable.test_course as the drawable argument
        // to GlideUtils.
        GlideUtils.loadPlainImage(context, thumbImageView, thumbImageUrl, R.drawable.test_course)
    }
}
