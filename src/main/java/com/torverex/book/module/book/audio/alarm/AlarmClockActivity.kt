/*
 * Lists the sleep-timer choices and applies the one picked through AlarmClockManager, then shows
 * the remaining time that the manager publishes. handleIntent fills a fixed list of choices,
 * initView restores the stored selection and handles double taps, and initObserve turns each
 * remaining-time value into status text. The list index of a choice is what setTimerDuration
 * stores and timerDuration returns, so the order of the list and the stored selection must stay in
 * step.
 */
package com.torverex.book.module.book.audio.alarm

import android.content.Context
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.roundview.RoundTextView
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.TimeUtils
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.AlarmClockBean
import com.torverex.book.dialog.time.TimePickerDialog
import com.torverex.book.utils.AlarmClockManager
import java.util.Locale

class AlarmClockActivity : BaseUiListActivity<SimpleViewModel, AlarmClockBean>() {

    /**
     * The order of the items fixes the index stored for each choice; index 0 must stay the "none"
     * entry, because updateCountdown selects 0 when no timer runs.
     */
    private val alarmItems = mutableListOf<AlarmClockBean>()
    /**
     * This is one minute in milliseconds, so the 10-minute entry holds 10 × 60,000 = 600,000 ms.
     */
    private val countdownUnit = 60000
    /**
     * createAdapter assigns this, and it must run before initView reads the field.
     */
    private lateinit var mAlarmAdapter: AlarmClockAdapter

    companion object AlarmClockLauncher {
        fun start(context: Context) {
            val intent = Intent(context, AlarmClockActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alarm_clock
    }

    override fun handleIntent(intent: Intent) {
        alarmItems.add(AlarmClockBean(ResourcesUtils.getStringById(R.string.alarm_clock_none), AlarmClockBean.TYPE_NONE))
        // Multiplying the Int unit by a Long literal gives a Long, so large durations do not
        // overflow Int.
        alarmItems.add(AlarmClockBean(ResourcesUtils.getStringById(R.string.alarm_clock_10), AlarmClockBean.TYPE_NORMAL_TIME, countdownUnit * 10L))
        alarmItems.add(AlarmClockBean(ResourcesUtils.getStringById(R.string.alarm_clock_20), AlarmClockBean.TYPE_NORMAL_TIME, countdownUnit * 20L))
        alarmItems.add(AlarmClockBean(ResourcesUtils.getStringById(R.string.alarm_clock_30), AlarmClockBean.TYPE_NORMAL_TIME, countdownUnit * 30L))
        alarmItems.add(AlarmClockBean(ResourcesUtils.getStringById(R.string.alarm_clock_60), AlarmClockBean.TYPE_NORMAL_TIME, countdownUnit * 60L))
        alarmItems.add(AlarmClockBean(ResourcesUtils.getStringById(R.string.alarm_clock_90), AlarmClockBean.TYPE_NORMAL_TIME, countdownUnit * 90L))
        alarmItems.add(AlarmClockBean(ResourcesUtils.getStringById(R.string.alarm_clock_custom), AlarmClockBean.TYPE_CUSTOM))
        alarmItems.add(AlarmClockBean(ResourcesUtils.getStringById(R.string.alarm_clock_current_finish), AlarmClockBean.TYPE_CURRENT_FINISH))
        // The list is filled here rather than in loadData, which does nothing.
        adapter.setList(alarmItems)
    }

    override fun loadData() {

    }

    override fun createAdapter(): BaseQuickAdapter<AlarmClockBean, *> {
        mAlarmAdapter = AlarmClockAdapter()
        return mAlarmAdapter
    }

    override fun initView() {
        super.initView()
        // The manager keeps the chosen index, so the screen shows the earlier choice again on
        // reopen.
        mAlarmAdapter.selectedPosition = AlarmClockManager.timerDuration
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<AlarmClockBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: AlarmClockBean, i: Int) {
                val type = item.type
                // the custom entry is only selected once a time has been picked
                if (type != AlarmClockBean.TYPE_CUSTOM) {
                    mAlarmAdapter.selectedPosition = i
                    AlarmClockManager.setTimerDuration(i)
                }
                when (type) {
                    AlarmClockBean.TYPE_NORMAL_TIME -> {
                        // A fixed entry counts down its stored duration in milliseconds.
                        AlarmClockManager.startCountdown(item.value)
                        AlarmClockManager.markStopped()
                    }
                    AlarmClockBean.TYPE_NONE -> {
                        // Choosing "none" resets the manager.
                        AlarmClockManager.reset()
                    }
                    AlarmClockBean.TYPE_CUSTOM -> {
                        // The selection changes only inside the listener, so closing the picker
                        // without a time leaves the old choice marked.
                        TimePickerDialog.Builder(this@AlarmClockActivity).run {
                            this.setListener(object : TimePickerDialog.OnTimeSelectedListener {
                                override fun onTimeSelected(millis: Long) {
                                    mAlarmAdapter.selectedPosition = i
                                    AlarmClockManager.setTimerDuration(i)
                                    // The picked time is used as the countdown length in
                                    // milliseconds.
                                    AlarmClockManager.startCountdown(millis)
                                    AlarmClockManager.markStopped()
                                }
                            })
                            this
                        }.create().show()
                    }
                    AlarmClockBean.TYPE_CURRENT_FINISH -> {
                        // This entry calls start and then cancelTimer, in that order, and sets no
                        // countdown length.
                        AlarmClockManager.start()
                        AlarmClockManager.cancelTimer()
                    }
                }

            }
        })

    }

    override fun initObserve() {
        // The observer is bound to this activity's lifecycle, so updates stop once the screen is
        // destroyed.
        AlarmClockManager.remainingTimeData.observe(this) {
            updateCountdown(it)
        }
    }


    /**
     * This maps the manager's value to status text: -1 means no timer, 0 means stop after the
     * current item, and any other value is the milliseconds left.
     */
    private fun updateCountdown(remainingTime: Long?) {
        LogUtils.logInfo("it is $remainingTime")
        when {
            remainingTime == -1L -> {
                // With no timer running, the mark returns to the "none" row at index 0.
                mAlarmAdapter.selectedPosition = 0
                findViewById<RoundTextView>(R.id.tv_show_time).text = ResourcesUtils.getStringById(R.string.alarm_clock_none_desc)
                findViewById<RoundTextView>(R.id.tv_show_time).setTextColor(ResourcesUtils.getColorById(R.color.black_40))
            }
            remainingTime == 0L -> {
                findViewById<RoundTextView>(R.id.tv_show_time).text = ResourcesUtils.getStringById(R.string.alarm_clock_current_finish_desc)
                findViewById<RoundTextView>(R.id.tv_show_time).setTextColor(ResourcesUtils.getColorById(R.color.black))
            }
            else -> {
                // One second is added before formatting, so 600,000 ms left is passed as 601,000
                // ms.
                findViewById<RoundTextView>(R.id.tv_show_time).text = String.format(
                    Locale.getDefault(),
                    ResourcesUtils.getStringById(R.string.alarm_clock_countdown),
                    TimeUtils.formatDuration(remainingTime!! + 1000, true)
                )
                findViewById<RoundTextView>(R.id.tv_show_time).setTextColor(ResourcesUtils.getColorById(R.color.black))
            }
        }
    }

}
