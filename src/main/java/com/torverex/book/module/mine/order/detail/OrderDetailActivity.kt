/*
 * Shows one order's details. start stores the OrderCourseBean under "object". handleIntent reads
 * it back, fills the included order row, puts a related-course CourseListFragment in fl_course and
 * passes the order id to the view model. initObserve fills the remaining fields from each
 * orderDetail result and derives the payment text from coinsAmount and wechatAmount.
 */
package com.torverex.book.module.mine.order.detail

import android.content.Context
import android.content.Intent
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.formatMoney
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.toast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.module.course.CourseListFragment
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.order_list_item.view.*

/**
 * 订单详情
 */
class OrderDetailActivity: BaseUiActivity<OrderViewModel>() {

    companion object {
        fun start(context: Context, order: OrderCourseBean) {
            val starter = Intent(context, OrderDetailActivity::class.java)
            // The key "object" must match the getParcelableExtra key in handleIntent; the order
            // travels as a Parcelable.
            starter.putExtra("object", order)
            context.startActivity(BaseActivity.wrapIntent(context, starter))
        }
    }

    override fun getLayoutId() = R.layout.activity_order_detail

    override fun initObserve() {
        observeResult(viewModel.orderDetail) {
            // 完善数据
            val data = it.data

            tv_order.text = data.orderNumber
            tv_create_time.text = data.createTime
            // The zero amount picks the branch: coinsAmount 0.0 gives WeChat only, wechatAmount
            // 0.0 gives balance only, otherwise both. If both are 0.0, the first branch wins.
            tv_pay_type.text = when {
                data.coinsAmount == 0.0 -> {
                    "微信支付"
                }
                data.wechatAmount == 0.0 -> {
                    "余额支付"
                }
                else -> {
                    "余额+微信支付"
                }
            }
            tv_pay_time.text = data.payTime
            tv_course_time.text = data.courseValidity

            tv_order_price.text = formatMoney(data.orderAmount)
            // The branches follow the same order. For example, coinsAmount 5.0 and wechatAmount
            // 10.0 give the balance part, then "+", then the WeChat part, each through
            // formatMoney.
            tv_pay_price.text = when {
                data.coinsAmount == 0.0 -> {
                    "微信${formatMoney(data.wechatAmount)}"
                }
                data.wechatAmount == 0.0 -> {
                    "余额${formatMoney(data.coinsAmount)}"
                }
                else -> {
                    "余额${formatMoney(data.coinsAmount)}+微信${formatMoney(data.wechatAmount)}"
                }
            }
            // Sums both parts apart from orderAmount, so 5.0 and 10.0 show formatMoney(15.0).
            tv_real_pay.text = formatMoney(data.coinsAmount + data.wechatAmount)
        }
    }

    override fun initView() {
        setTitle("订单详情")
        iv_copy.setOnDoubleClickListener {
            // Copies whatever tv_order shows, and that text is the order number only after an
            // orderDetail result has arrived.
            if (ResourcesUtils.copyToClipboard(tv_order.text.toString())){
                toast("复制成功")
            } else{
                toast("复制失败")
            }
        }
    }

    // Nothing loads here; handleIntent starts the detail request once the order id is known.
    override fun loadData() { }

    override fun handleIntent(intent: Intent) {
        // 获取传递的数据
        val order = intent.getParcelableExtra<OrderCourseBean>("object")
        // If the extra is missing, nothing below runs, so no order id reaches the view model and
        // no detail loads. Otherwise setOrderId runs last.
        order?.let {
            // 设置视图
            include_order.run {
                tv_name.text = it.title
                tv_price.text = formatMoney(it.orderAmount)
                GlideUtils.loadImage(this@OrderDetailActivity, iv_course, it.thumbnail,
                    R.drawable.test_course)
            }
            // 加载相关课程
            replaceFragment(
                R.id.fl_course,
                CourseListFragment.newInstanceById(it.courseId, "relate_course")
            )
            // 点击事件
            include_order.setOnDoubleClickListener {
                CourseDetailActivity.start(this, it.courseId)
            }
            // 加载详情
            viewModel.setOrderId(it.id)
        }
    }
}
