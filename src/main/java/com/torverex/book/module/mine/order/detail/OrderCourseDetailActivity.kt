/*
 * Shows a course order's details in two passes. First, the OrderCourseBean that start puts under
 * the "object" extra fills in the title, price and thumbnail, and its id is handed to
 * OrderViewModel. Then the orderDetail result observed in initObserve fills in the order number,
 * the times, the payment type and the amounts. A copy icon puts whatever order number is on screen
 * onto the clipboard.
 */
package com.torverex.book.module.mine.order.detail

import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.utils.GlideUtils

class OrderCourseDetailActivity : BaseUiActivity<OrderViewModel>() {

    override fun getLayoutId() = R.layout.activity_order_course_detail

    override fun handleIntent(intent: Intent) {
        // The key must match the one start writes. If the extra is absent, the let block is
        // skipped: the header views keep their layout defaults and no order id reaches the view
        // model.
        val dataBean: OrderCourseBean? = intent.getParcelableExtra("object")
        dataBean?.let {
            findViewById<AppCompatTextView>(R.id.tv_name).text = it.title
            findViewById<AppCompatTextView>(R.id.tv_price).text = it.orderAmount.priceWithYen()
            GlideUtils.loadRoundedImage(
                this,
                findViewById(R.id.iv_course),
                it.thumbnail,
                R.drawable.test_course
            )
            // The tap target is the course card, and the courseId is captured from the bean.
            // Opening the course uses a different id from the order id given to the view model
            // below.
            findViewById<ConstraintLayout>(R.id.cl_course).setOnDoubleClickListener {
                CourseDetailActivity.start(this, it.courseId)
            }
            // This is the only place the order id is handed over; loadData is empty and makes no
            // request of its own.
            viewModel.setOrderId(it.id)

        }
    }

    override fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_copy).setOnDoubleClickListener {
            // Copies the current text of tv_order, so until orderDetail has arrived it copies
            // whatever the layout shows there. One toast reports success and the other reports
            // failure.
            if (ResourcesUtils.copyToClipboard(findViewById<AppCompatTextView>(R.id.tv_order).text.toString())) {
                showStringToast("复制成功")
            } else {
                showStringToast("复制失败")
            }
        }
    }

    override fun loadData() {
    }

    override fun initObserve() {
        observeResult(viewModel.orderDetail) {
            with(it.data) {
                findViewById<AppCompatTextView>(R.id.tv_order).text = this.orderNumber
                findViewById<AppCompatTextView>(R.id.tv_create_time).text = this.createTime
                // Payment type is derived from which amounts were paid
                findViewById<AppCompatTextView>(R.id.tv_pay_type).text = when{
                    // The branch order matters. A free order with every amount at 0.0 stops here
                    // before the coin and WeChat checks. For example, an order of 30 with coins 0
                    // and WeChat 30 picks the second branch, and coins 10 with WeChat 20 falls
                    // through to the combined label.
                    orderAmount == 0.0 -> "无"
                    coinsAmount == 0.0 -> "微信支付"
                    wechatAmount ==0.0 -> "余额支付"
                    else -> "余额+微信支付"
                }
                findViewById<AppCompatTextView>(R.id.tv_pay_time).text = this.payTime
                findViewById<AppCompatTextView>(R.id.tv_course_time).text =
                    this.courseValidity
                findViewById<AppCompatTextView>(R.id.tv_order_price).text =
                    this.orderAmount.priceWithYen()
                // The amount actually paid is the sum of both channels, for example 10 + 20 = 30.
                // It can differ from orderAmount on the line above.
                findViewById<AppCompatTextView>(R.id.tv_real_pay).text = (this.coinsAmount+wechatAmount).priceWithYen()
            }
        }
    }

    companion object {
        /**
         * Callers must pass the bean here, because handleIntent reads it back from the same
         * "object" key.
         */
        fun start(context: Context, order: OrderCourseBean) {
            val intent =
                Intent(context, OrderCourseDetailActivity::class.java)
            intent.putExtra("object", order)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
