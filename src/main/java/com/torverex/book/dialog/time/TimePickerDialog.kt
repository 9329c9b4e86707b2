/*
 * Shows a bottom-anchored dialog in which the user scrolls an hour list and a minute list and
 * confirms a duration. The Builder hands its listener to the dialog it creates. initView fills
 * both lists and, on confirm, turns the two reported positions into milliseconds for that listener
 * before dismissing.
 */
package com.torverex.book.dialog.time

import android.content.Context
import android.text.format.DateUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogConfig
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R

class TimePickerDialog : DefaultDialog {

    /**
     * Stays null unless the Builder sets it; confirming then still validates and dismisses but
     * reports nothing.
     */
    var listener: OnTimeSelectedListener? = null

    interface OnTimeSelectedListener {
        fun onTimeSelected(time: Long)
    }

    constructor()
    constructor(context: Context, config: DialogConfig) : super(context, config)

    override fun initView(view: View) {
        super.initView(view)
        val adapterHour = PickerAdapter()
        val adapterMinute = PickerAdapter()
        // Each list holds its own indices as text, 0 to 23 here, so a position doubles as the hour
        // or minute value.
        val hourList = mutableListOf<String>().apply {
            repeat(24) {
                add("$it")
            }
        }
        val minuteList = mutableListOf<String>().apply {
            repeat(60) {
                add("$it")
            }
        }
        adapterHour.setList(hourList)
        adapterMinute.setList(minuteList)
        val hourManager = PickerLayoutManager.Builder(dialogContext).build()
        val minuteManager = PickerLayoutManager.Builder(dialogContext).build()

        view.findViewById<RecyclerView>(R.id.rv_hour).run {
            layoutManager = hourManager
            adapter = adapterHour
        }
        view.findViewById<RecyclerView>(R.id.rv_minute).run {
            layoutManager = minuteManager
            adapter = adapterMinute
        }
        view.findViewById<TextView>(R.id.tv_define).setOnDoubleClickListener {
            val hour = hourManager.getSnapPosition()
            val minute = minuteManager.getSnapPosition()
            // A zero duration is refused with a toast and the dialog stays open.
            if (hour == 0 && minute == 0) {
                showStringToast("不可设置0小时0分钟")
                return@setOnDoubleClickListener
            }
            // Positions map straight to time, for example hour 1 and minute 30 give 3,600,000 +
            // 1,800,000 = 5,400,000 ms.
            listener?.onTimeSelected(hour * DateUtils.HOUR_IN_MILLIS + minute * DateUtils.MINUTE_IN_MILLIS)
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.rv_hour).scrollToPosition(0)
        view.findViewById<RecyclerView>(R.id.rv_minute).scrollToPosition(2)
    }

    class Builder(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_time_picker) : BaseDialogFragment.Builder<Builder, TimePickerDialog>(context, layoutRes) {

        private var listener: OnTimeSelectedListener? = null

        /**
         * Bottom gravity is applied as soon as the Builder is constructed.
         */
        init {
            setGravity(Gravity.BOTTOM)
        }

        /**
         * The listener is copied only at creation, so setListener must be called before create to
         * take effect.
         */
        override fun create(): TimePickerDialog {
            return TimePickerDialog(context, config).apply {
                listener = this@Builder.listener
            }
        }

        fun setListener(listener: OnTimeSelectedListener): Builder {
            this.listener = listener
            return this
        }
    }
}
