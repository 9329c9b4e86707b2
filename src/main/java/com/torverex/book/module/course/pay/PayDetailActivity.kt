/*
 * Waits for the server to confirm an order's payment and then shows its details. handleIntent
 * reads the order id and starts a Timer that calls queryPayStatus on a background thread. Results
 * come back through orderDetailResult to handlePayResult, which fills the views and stops the
 * polling on the first success. Both the next button and the title bar's left button open the
 * order list and close this screen, and onDestroy shuts the timer down.
 */
package com.torverex.book.module.course.pay

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import com.flyco.roundview.RoundTextView
import com.hjq.bar.TitleBar
import com.torverex.base.base.BaseActivity
import com.torverex.base.bean.ResultBean
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.OrderDetailBean
import com.torverex.book.module.mine.order.OrderActivity
import com.gyf.immersionbar.ImmersionBar
import java.util.Timer
import java.util.TimerTask

class PayDetailActivity : BaseUiActivity<CoursePayViewModel>() {

    /**
     * Set only in handleIntent; if null or empty, polling stops at its first tick.
     */
    private var orderId: String? = null
    /**
     * The task and the timer are kept apart: cancelling the task ends polling, but the timer's
     * thread lives until onDestroy cancels the timer.
     */
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null

    companion object {
        fun start(context: Context, id: String?) {
            val intent = Intent(context, PayDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId() = R.layout.activity_pay_detail

    override fun initView() {
        findViewById<RoundTextView>(R.id.tv_next).setOnDoubleClickListener {
            OrderActivity.start(this)
            finish()
        }
    }

    override fun handleIntent(intent: Intent) {
        orderId = intent.getStringExtra("id")
        viewModel.startLoading()
        // Poll the order status every second until the payment is confirmed
        timerTask = object : TimerTask() {
          // Runs on the Timer's own thread, not the main thread.
          override  fun run() {
                pollOrderStatus()
            }
        }
        // The first query goes out after 500 ms, then every 1000 ms after it: at 500, 1500, 2500
        // ms and so on.
        timer = Timer().apply { schedule(timerTask, 500, 1000) }
    }

    override fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .statusBarColor(R.color.transparent)
            .fitsSystemWindows(false)
            .init()
    }

    override fun onLeftClick(bar: TitleBar?) {
        runIfNotDoubleClick {
            OrderActivity.start(this)
            finish()
        }
    }

    override fun initObserve() {
        viewModel.orderDetailResult.observe(this) { handlePayResult(it) }
    }

    override fun loadData() {}

    private fun pollOrderStatus() {
        // With no order id there is nothing to query, so the task is cancelled.
        if (TextUtils.isEmpty(orderId)) {
            timerTask?.cancel()
            timerTask = null
            return
        }
        viewModel.queryPayStatus(orderId!!)
    }

    private fun handlePayResult(result: Result<ResultBean<OrderDetailBean>>) {
        // Failed results are ignored, so polling goes on and the next tick asks again.
        if (result.isSuccess) {
            findViewById<AppCompatTextView>(R.id.tv_status).text = "恭喜购买成功"
            val bean = result.getOrNull()
            bean?.data?.let {
                findViewById<AppCompatTextView>(R.id.tv_order).text = it.orderNumber
                findViewById<AppCompatTextView>(R.id.tv_pay_time).text = it.payTime
                findViewById<AppCompatTextView>(R.id.tv_order_price).text = it.orderAmount.priceWithYen()
            }
            viewModel.finishLoading()

            // Stops further queries once the order is confirmed, so the views are filled only by
            // this result.
            timerTask?.cancel()
            timerTask = null
        }
    }

    override fun onDestroy() {
        // Cancelling the timer as well ends its background thread, so no query is made after the
        // screen is gone.
        timerTask?.cancel()
        timerTask = null
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

}
