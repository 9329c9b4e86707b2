/*
 * Lets the user choose a playback speed on a seek bar and applies it to the running
 * AudioPlayService. The speed and the bar position map through progress = speed × 10 − 5, so 0.5
 * is position 0 and 1.0 is position 5. The new speed is applied only when the user releases the
 * bar, not while dragging. The Builder's speed reaches the dialog in create(), before initView
 * reads it.
 */
package com.torverex.book.dialog

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.dialog.DialogConfig
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.R
import com.torverex.book.service.AudioPlayService

/**
 * 播放倍速
 */
class AudioSpeedDialog : DefaultDialog {

    /**
     * Read only once, in initView, to place the bar, so setSpeed must come before the view is
     * built.
     */
    private var speed: Float = 1f

    override fun initView(view: View) {
        super.initView(view)

        // Example: 1.5 gives 15 − 5 = 10; 1.25 gives 7.5, which toInt truncates to 7, while the
        // label still shows "1.25".
        requireView().findViewById<SeekBar>(R.id.seek_bar).progress = speed.times(10).minus(5).toInt()
        requireView().findViewById<TextView>(R.id.tv_current).text = speed.toString()
        requireView().findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                bar?.let {
                    // Reverse mapping: position 7 gives (7 + 5) / 10 = 1.2.
                    speed = (it.progress + 5) / 10f
                    requireView().findViewById<TextView>(R.id.tv_current).text = speed.toString()
                    // When no service instance exists, only the label changes.
                    AudioPlayService.instance?.changeSpeed(speed)
                }
            }
        })
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Builder constructor(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_audio_speed) : BaseDialogFragment.Builder<Builder, AudioSpeedDialog>(context, layoutRes) {

        private var speed: Float = 1f

        init {
            setMaxWidth(32)
            setHeight(32)
        }

        override fun create(): AudioSpeedDialog {
            val dialog = AudioSpeedDialog(context, config)
            dialog.setSpeed(speed)
            return dialog
        }

        fun setSpeed(speed: Float): Builder {
            this.speed = speed
            return this
        }
    }

    constructor() : super()

    constructor(context: Context, config: DialogConfig?) : super(context, config)
}
