/*
 * Shows a floating mini audio player docked at the bottom of one activity's content frame. It has
 * a circular progress bar polled from the shared audio player and a cover icon that animates while
 * audio plays. The constructor subscribes to EventBus and looks up the content root, attach
 * inflates and adds the view, and detach unregisters, removes the view and drops the activity.
 * Main-thread play-state events decide whether the view shows, hides or resets, while show, hide
 * and detach start or stop the Timer that polls progress.
 */
package com.torverex.book.utils

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dinuscxj.progressbar.CircleProgressBar
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.ktxRunOnUi
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.bean.event.AudioPlayState
import com.torverex.book.bean.event.AudioPlayStateEvent
import com.torverex.book.module.book.audio.play.AudioPlayActivity
import com.torverex.book.module.course.player.audio.AudioCoursePlayActivity
import com.torverex.book.service.AudioPlayService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

/**
 * 悬浮小按钮管理器
 */
class SmallPlayerManager(private var activity: Activity?) {
    private var rootLayout: FrameLayout? = null
    private var playerView: View? = null
    private var progressBar: CircleProgressBar? = null
    private var coverImage: ImageView? = null
    private var updateTask: TimerTask? = null
    /**
     * Created lazily and set back to null in detach; cancelling it stops every task scheduled on
     * it.
     */
    private var timer: Timer? = null

    init {
        EventBus.getDefault().register(this)
        rootLayout = activity?.findViewById(android.R.id.content)
    }

    fun attach() {
        LogUtils.logInfo("attach activity ${activity?.localClassName}")
        // Returns before touching any field when the activity is already gone, so an attach after
        // detach does nothing.
        val v = activity?.let { LayoutInflater.from(it).inflate(R.layout.small_player, null) } ?: return
        playerView = v
        progressBar = v.findViewById(R.id.cpb_progress)
        coverImage = v.findViewById(R.id.iv_img)
        val fl = v.findViewById<FrameLayout>(R.id.fl_small_player)
        fl?.setOnDoubleClickListener {
            if (AudioPlayService.instance?.book != null) {
                AudioPlayActivity.launchFromService(activity!!)
            } else {
                AudioCoursePlayActivity.launchFromService(activity!!)
            }
        }
        updateTask = createUpdateTask()
        playerView?.let { v ->
            rootLayout?.addView(v, FrameLayout.LayoutParams(-1, -2).apply {
                gravity = Gravity.BOTTOM
                bottomMargin = ResourcesUtils.getDimenPixelSize(R.dimen.dp_60)
                marginEnd = ResourcesUtils.getDimenPixelSize(R.dimen.dp_15)
            })
        }
        AudioPlayService.instance?.also {
            updatePlayIcon(it.playbackState == AudioPlayState.PLAY)
        }
        // Polling starts here only when the service already has a current audio; otherwise it
        // waits for a PLAY event to reach show.
        AudioPlayService.instance?.getCurrentAudio()?.let {
            playerView?.visibility = View.VISIBLE
            if (timer == null) {
                timer = Timer()
            }
            timer?.schedule(updateTask, 300, 300)
        }
    }

    // 已取消的 TimerTask 不能再次调度，每次调度都需重新创建
    private fun createUpdateTask(): TimerTask = object : TimerTask() {
        override fun run() {
            // The Timer runs this on its own background thread, so the view updates go through
            // ktxRunOnUi.
            ktxRunOnUi {
                if (AudioPlayService.instance != null) {
                    val audioDuration = AudioPlayerManager.audioPlayer.duration.toInt()
                    val currentPosition = AudioPlayerManager.audioPlayer.currentPositionWhenPlaying.toInt()
                    // A zero or negative duration leaves max alone; e.g. duration 240 against max
                    // 100 sets max to 240 once, and later ticks that read 240 skip the write.
                    if (audioDuration > 0 && audioDuration != progressBar?.max) {
                        progressBar?.max = audioDuration
                    }
                    // A zero position keeps the last progress instead of jumping back to empty;
                    // ERROR and AUTO_COMPLETE reset it explicitly.
                    if (currentPosition > 0) {
                        progressBar?.progress = currentPosition
                    }
                }
            }
        }
    }

    fun detach() {
        EventBus.getDefault().unregister(this)
        hide()
        timer?.cancel()
        timer = null
        playerView?.let {
            rootLayout?.removeView(it)
        }
        playerView = null
        activity = null
    }

    /**
     * Cancels only the task; the timer thread stays alive for a later show to reuse.
     */
    private fun hide() {
        playerView?.visibility = View.GONE
        updateTask?.cancel()
    }

    private fun updatePlayIcon(play: Boolean) {
        coverImage?.also {
            if (play) {
                // Same drawable both ways: loaded as a GIF it animates while playing, loaded as a
                // bitmap it shows a still frame.
                Glide.with(activity!!).asGif().load(R.drawable.music_playing_icon_small).into(it)
            } else {
                Glide.with(activity!!).asBitmap().load(R.drawable.music_playing_icon_small).into(it)
            }
        }
    }

    private fun show(act: Activity? = activity) {
        // The lambda runs only when no view exists yet, storing act and inflating through attach.
        playerView ?: {
            activity = act
            attach()
        }()
        playerView?.let {
            // Only a GONE view restarts polling, so repeated PLAY events while visible do not
            // stack tasks on the timer.
            if (it.visibility == View.GONE) {
                it.visibility = View.VISIBLE
                if (timer == null) {
                    timer = Timer()
                }
                updateTask = createUpdateTask()
                timer?.schedule(updateTask, 300, 300)
            }
        }
        AudioPlayService.instance?.also {
            updatePlayIcon(it.playbackState == AudioPlayState.PLAY)
        }
    }

    private fun handlePlayState(state: Int) {
        when (state) {
            AudioPlayState.PLAY -> {
                updatePlayIcon(true)
                show()
            }
            AudioPlayState.PAUSE -> {
                updatePlayIcon(false)
            }
            AudioPlayState.STOP -> {
                updatePlayIcon(false)
                hide()
            }
            AudioPlayState.ERROR -> {
                updatePlayIcon(false)
                // Polling is not cancelled here, so a later tick with a positive position can fill
                // the ring again.
                progressBar?.progress = 0
            }
            AudioPlayState.AUTO_COMPLETE -> {
                updatePlayIcon(false)
                progressBar?.progress = 0
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdatePlayState(event: AudioPlayStateEvent) {
        handlePlayState(event.state)
    }
}
