/*
 * Polls the payment status of an order after checkout and shows the paid order's details once the
 * status query returns. handleIntent starts a Timer that calls pollPayStatus about once a second.
 * Each call posts a PayInfo to BookPayViewModel, whose payDetailResult observer fills the views,
 * ends loading and stops the timer. The timer is also stopped when the id is empty and in
 * onDestroy. Both the next button and a back press route to the order list.
 */
package com.torverex.book.module.mall.pay

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView

import com.flyco.roundview.RoundTextView
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.mine.order.OrderActivity

import app.pay.info.PayInfo

import com.gyf.immersionbar.ImmersionBar

import java.util.Timer
import java.util.TimerTask

class BookPayDetailActivity : BaseUiActivity<BookPayViewModel>() {

    private var countdownTask: TimerTask? = null

    private var countdownTimer: Timer? = null

    private val mId by lazy { intent.getStringExtra("id") }

    /**
     * Defaults to 2, the type that queryPayDetail sends to the book charge query.
     */
    private val mType by lazy { intent.getIntExtra("type", 2) }

    override fun getLayoutId() = R.layout.activity_pay_detail

    override fun initView() {
        findViewById<RoundTextView>(R.id.tv_next).setOnDoubleClickListener {
            OrderActivity.start(this)
            finish()
        }
    }

    override fun initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor(R.color.transparent)
            .fitsSystemWindows(false)
            .init()
    }

    override fun loadData() {
    }

    /**
     * Runs on the Timer thread; requestPayDetail uses postValue, which hands the value to the main
     * thread.
     */
    fun pollPayStatus() {
        // An empty or missing id stops polling at once instead of sending queries.
        if (TextUtils.isEmpty(mId)) {
            if (null != countdownTask) {
                countdownTask!!.cancel()
            }
            countdownTask = null
            countdownTimer?.cancel()
            return
        }
        viewModel.requestPayDetail(PayInfo(mType, mId!!))
    }

    override fun handleIntent(intent: Intent) {
        //开始请求
        viewModel.startLoading()
        val task = object : TimerTask() {
            override fun run() {
                pollPayStatus()
            }
        }
        countdownTask = task
        // The first poll runs after 500 ms, then every 1000 ms until cancelled.
        countdownTimer = Timer().also { it.schedule(task, 500, 1000) }
    }

    override fun initObserve() {
        // Cancelling here ends polling after the first result that reaches this observer.
        observeResult(viewModel.payDetailResult) {
            findViewById<AppCompatTextView>(R.id.tv_status).text = "恭喜购买成功"
            val bookData = it.data
            findViewById<AppCompatTextView>(R.id.tv_order).text = bookData.orderSn
            findViewById<AppCompatTextView>(R.id.tv_pay_time).text = bookData.paymentTime
            findViewById<AppCompatTextView>(R.id.tv_order_price).text = bookData.payAmount.priceWithYen()
            viewModel.finishLoading()
            if (null != countdownTask) {
                countdownTask!!.cancel()
            }
            countdownTask = null
            countdownTimer?.cancel()
        }
    }

    override fun onBackPressed() {
        OrderActivity.start(this)
        finish()
    }

    override fun onDestroy() {
        if (null != countdownTask) {
            countdownTask!!.cancel()
        }
        countdownTask = null
        countdownTimer?.cancel()
        super.onDestroy()
    }

    companion object {

        fun start(context: Context, id: String, type: Int) {
            val intent = Intent(context, BookPayDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
