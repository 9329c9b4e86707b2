/*
 * Adds state queries and callback forwarding to the GSY standard video player. The query methods
 * all read the protected mCurrentState, or mNetSate and mUrl. setStateAndUi first lets the base
 * class update its UI, then reports buffering and playing transitions to mVideoAllCallBack.
 */
package com.torverex.book.widget

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.youth.banner.util.LogUtils

class AudioPlayer : StandardGSYVideoPlayer {
    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    /**
     * Counts idle, failed and finished playback as reset, the states in which nothing is loaded or
     * running.
     */
    fun isInReset(): Boolean {
        return mCurrentState == CURRENT_STATE_NORMAL
                || mCurrentState == CURRENT_STATE_ERROR || mCurrentState == CURRENT_STATE_AUTO_COMPLETE
    }

    fun getState(): Int {
        return mCurrentState;
    }

    fun isPause(): Boolean {
        return mCurrentState == CURRENT_STATE_PAUSE
    }

    /**
     * Buffering that starts during playback still counts as playing, so a stall does not read as
     * paused.
     */
    fun isPlaying(): Boolean {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START
    }

    fun netStateNone(): Boolean {
        return mNetSate == "NONE"
    }

    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)

        // Callbacks fire on every transition into these states, not just the first, so onPrepared
        // runs again each time playback resumes.
        when (state) {
            CURRENT_STATE_PLAYING_BUFFERING_START -> {
                LogUtils.d("开始缓冲")
                mVideoAllCallBack?.onStartPrepared(mUrl)
            }
            CURRENT_STATE_PLAYING -> {
                LogUtils.d("播放中")
                mVideoAllCallBack?.onPrepared(mUrl)
            }
            else -> {

            }
        }
    }

    fun getUrl(): String? {
        return mUrl
    }
}
