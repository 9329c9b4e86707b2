/*
 * Shows an e-book order's details, using only the first book in the order. handleIntent reads the
 * OrderBookBean from the "object" extra, fills in the book card and the order header, and asks
 * OrderViewModel for the full detail by order id. The bookOrderDetail observer then overwrites the
 * header and adds the payment time and amounts. An order with an empty item list gets neither the
 * views filled nor the request sent.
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
import com.torverex.book.bean.GoodsBean
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.module.book.ebook.EBookDetailActivity
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.utils.GlideUtils

class OrderEbookDetailActivity : BaseUiActivity<OrderViewModel>() {

    override fun getLayoutId() = R.layout.activity_order_ebook_detail

    override fun handleIntent(intent: Intent) {
        val dataBean: OrderBookBean? = intent.getParcelableExtra("object")
        dataBean?.let {
            // This returns from handleIntent itself, so an order without items also skips the
            // detail request at the end of the block.
            if (it.itemList.size == 0) return
            // Only the first item is shown.
            val item: GoodsBean = it.itemList[0]
            findViewById<AppCompatTextView>(R.id.tv_name).text = item.bookName
            findViewById<AppCompatTextView>(R.id.tv_price).text = item.bookPrice.priceWithYen()
            GlideUtils.loadRoundedImage(
                this,
                findViewById(R.id.iv_book),
                item.bookPic,
                R.drawable.test_book
            )
            // The tap opens the e-book screen for the first item's bookId, not for the order.
            findViewById<ConstraintLayout>(R.id.cl_book).setOnDoubleClickListener {
                EBookDetailActivity.start(this, item.bookId)
            }

            findViewById<AppCompatTextView>(R.id.tv_order).text = it.orderSn
            findViewById<AppCompatTextView>(R.id.tv_create_time).text = it.createTime
            // This is a fixed label set before the detail arrives. The observer replaces it with
            // one mapped from payType, unless the fetched detail has no items.
            findViewById<AppCompatTextView>(R.id.tv_pay_type).text = "微信支付"
            // The response reaches the bookOrderDetail observer in initObserve.
            viewModel.requestBookOrderDetail(it.id)

        }
    }

    override fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_copy).setOnDoubleClickListener {
            // Copies the order number as currently displayed, which is set from the intent and may
            // later be replaced by the fetched one.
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
        observeResult(viewModel.bookOrderDetail) {
            with(it.data) {
                // This leaves the observer lambda only, not initObserve. The intent-filled values
                // stay on screen, and the payment time and amounts stay unset.
                if (this.itemList.size == 0) return@observeResult
                findViewById<AppCompatTextView>(R.id.tv_order).text = orderSn
                findViewById<AppCompatTextView>(R.id.tv_create_time).text = createTime
                // Only 1 and 2 have labels; any other payType, including 0, shows the "none"
                // label.
                findViewById<AppCompatTextView>(R.id.tv_pay_type).text = when(payType){
                    1->"微信支付"
                    2->"支付宝支付"
                    else -> "无"
                }
                findViewById<AppCompatTextView>(R.id.tv_pay_time).text = paymentTime
                // These use the string amount fields, whereas the item price in handleIntent uses
                // bookPrice.
                findViewById<AppCompatTextView>(R.id.tv_order_price).text =
                    this.totalAmountStr.priceWithYen()
                findViewById<AppCompatTextView>(R.id.tv_real_pay).text =
                    this.payAmountStr.priceWithYen()
            }
        }
    }

    companion object {
        /**
         * The bean goes under "object", the key handleIntent reads.
         */
        fun start(context: Context, order: OrderBookBean) {
            val intent = Intent(context, OrderEbookDetailActivity::class.java)
            intent.putExtra("object", order)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
