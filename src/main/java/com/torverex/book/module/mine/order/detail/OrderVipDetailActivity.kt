/*
 * Shows a VIP membership order entirely from the VipOrderBean passed by start under the "object"
 * extra. handleIntent fills every field directly, and initObserve and loadData are empty, so
 * nothing is fetched from OrderViewModel. A copy icon puts the displayed order number onto the
 * clipboard.
 */
package com.torverex.book.module.mine.order.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.VipOrderBean
import com.torverex.book.module.mine.order.OrderViewModel

class OrderVipDetailActivity : BaseUiActivity<OrderViewModel>() {

    override fun getLayoutId() = R.layout.activity_order_vip_detail

    /**
     * The lint suppression covers the name built by string templating on the next lines.
     */
    @SuppressLint("SetTextI18n")
    override fun handleIntent(intent: Intent) {
        val dataBean: VipOrderBean? = intent.getParcelableExtra("object")
        // If the extra is missing, every view keeps its layout default, and the copy button then
        // copies that default text.
        dataBean?.let {
            findViewById<AppCompatTextView>(R.id.tv_name).text = "VIP会员-${it.title}"
            // Both the item price and the order price show totalAmountStr; only the paid line uses
            // payAmountStr.
            findViewById<AppCompatTextView>(R.id.tv_price).text = it.totalAmountStr.priceWithYen()
            findViewById<AppCompatTextView>(R.id.tv_order).text = it.orderSn
            findViewById<AppCompatTextView>(R.id.tv_create_time).text = it.createTime
            // The payment type is always this one fixed label, because no field of the bean is
            // consulted for it.
            findViewById<AppCompatTextView>(R.id.tv_pay_type).text = "微信支付"
            findViewById<AppCompatTextView>(R.id.tv_pay_time).text = it.paymentTime
            findViewById<AppCompatTextView>(R.id.tv_order_price).text =
                it.totalAmountStr.priceWithYen()
            findViewById<AppCompatTextView>(R.id.tv_real_pay).text =
                it.payAmountStr.priceWithYen()
        }
    }

    override fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_copy).setOnDoubleClickListener {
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
    }

    companion object {
        /**
         * Callers must supply the bean here, since this screen has no other source of data.
         */
        fun start(context: Context, order: VipOrderBean) {
            val intent = Intent(context, OrderVipDetailActivity::class.java)
            intent.putExtra("object", order)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
