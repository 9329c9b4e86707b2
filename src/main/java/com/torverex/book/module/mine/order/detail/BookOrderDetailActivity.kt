/*
 * Shows one book order's details and lets the user act on it according to its status. The order id
 * comes in through the start intent, and loadData asks the view model for the detail. initObserve
 * hands the result to showOrderDetail, which caches the bean in orderDetail and lays out the
 * header, goods list, footer and buttons for that status. The button listeners read only that
 * cached bean. For unpaid orders a Timer refreshes a 24-hour close countdown and sets
 * isOrderTimedOut, which then blocks paying and address edits.
 */
package com.torverex.book.module.mine.order.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundTextView
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog.DefaultDialogBuilder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.TimeUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setGone
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.AddressBean
import com.torverex.book.bean.BookOrderDetailBean
import app.server.ApiUrls
import com.torverex.book.module.mall.pay.BookPayActivity
import com.torverex.book.module.mine.address.AddressActivity
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.module.mine.order.book.OrderGoodsAdapter
import com.torverex.book.module.web.WebActivity
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.OrderHelper
import com.torverex.book.utils.OrderStatus
import java.util.Timer
import java.util.TimerTask

/**
 * 书籍订单详情
 */
class BookOrderDetailActivity : BaseUiActivity<OrderViewModel>() {

    companion object {
        /**
         * Wraps the intent with BaseActivity.wrapIntent before starting, so a non-Activity context
         * can be passed; the order id travels under the "id" extra.
         */
        fun start(context: Context, id: Long) {
            val intent = Intent(context, BookOrderDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    /**
     * Read lazily on first use; falls back to 0 when the extra is missing, and that 0 is still
     * sent to requestBookOrderDetail.
     */
    private val orderId: Long by lazy { intent.getLongExtra("id", 0) }

    private val goodsAdapter: OrderGoodsAdapter by lazy { OrderGoodsAdapter(this, false) }

    /**
     * Inflated with a null parent, so the layout params on the XML root are not applied; it
     * becomes the adapter header in initView.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.head_order_address, null)
    }

    private val footerView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.footer_book_order_detail, null)
    }

    /** 当前订单详情 */
    private var orderDetail: BookOrderDetailBean? = null

    /** 订单关闭倒计时定时器 */
    private var closeTimer: TimerTask? = null

    /** 运行倒计时任务的 Timer 线程 */
    private var closeTimerThread: Timer? = null

    /** 订单是否已超时 */
    private var isOrderTimedOut: Boolean = false

    /**
     * Registered as a field initializer so it exists before the activity is started, as the result
     * API requires. When the returned intent carries an "object" AddressBean, it and the intent's
     * "id" (default -1) go to updateAddress; otherwise the result is ignored.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (data != null) {
            val id = data.getLongExtra("id", -1L)
            val obj: AddressBean? = data.getParcelableExtra("object")
            if (obj != null) {
                viewModel.updateAddress(id, obj)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_book_detail
    }

    override fun handleIntent(intent: Intent) {
    }

    /**
     * Header and footer are attached to the adapter before it is set on the RecyclerView. All
     * click handlers read orderDetail and do nothing until the first detail has been shown.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_goods).apply {
            layoutManager = LinearLayoutManager(this@BookOrderDetailActivity)
            goodsAdapter.addHeaderView(headerView)
            goodsAdapter.addFooterView(footerView)
            adapter = goodsAdapter
        }
        headerView.findViewById<AppCompatImageView>(R.id.iv_address)?.setGone(true)

        // Left button uses raw status codes: 0 or 1 edits the address unless the countdown has
        // marked the order timed out, and 2 or 3 opens logistics. Any other status does nothing.
        findViewById<RoundTextView>(R.id.tv_left).setOnDoubleClickListener {
            val bean = orderDetail ?: return@setOnDoubleClickListener
            when (bean.status) {
                0, 1 -> {
                    // 超时后不可修改地址
                    if (isOrderTimedOut) {
                        showStringToast("订单已超时")
                        return@setOnDoubleClickListener
                    }
                    openAddressEditor(bean)
                }

                2, 3 -> {
                    openLogistics(bean)
                }
            }
        }

        // Right button keys on OrderStatus constants: pay while awaiting payment and not timed
        // out, confirm receipt once delivered, logistics when finished; other statuses are
        // ignored.
        findViewById<RoundTextView>(R.id.tv_right).setOnDoubleClickListener {
            val bean = orderDetail ?: return@setOnDoubleClickListener
            when (bean.status) {
                OrderStatus.WAIT_FOR_BUYER_PAY -> {
                    // 待付款：校验订单是否已超时
                    if (isOrderTimedOut) {
                        showStringToast("订单已超时")
                        return@setOnDoubleClickListener
                    }
                    openPayment(bean)
                }

                OrderStatus.SELLER_DELIVERED -> {
                    confirmReceive(bean)
                }

                OrderStatus.FINISH -> {
                    openLogistics(bean)
                }
            }
        }

        findViewById<AppCompatTextView>(R.id.tv_more).setOnDoubleClickListener {
            val bean = orderDetail ?: return@setOnDoubleClickListener
            confirmDelete(bean.id)
        }

        footerView.findViewById<AppCompatImageView>(R.id.tv_copy_sn).setOnDoubleClickListener {
            val bean = orderDetail ?: return@setOnDoubleClickListener
            copyOrderSn(bean)
        }

    }

    /**
     * The address screen's result comes back through launcher, and a successful update triggers a
     * reload via addressResult.
     */
    private fun openAddressEditor(bean: BookOrderDetailBean) {
        val intent = Intent(this, AddressActivity::class.java)
        intent.putExtra("id", bean.id)
        launcher.launch(intent)
    }

    private fun openPayment(bean: BookOrderDetailBean) {
        BookPayActivity.start(this, bean.id, bean.payAmountStr)
    }

    /**
     * The confirm-receive call runs inside the listener registered with setOnCancelListener, which
     * then dismisses the dialog. confirmReceiveResult later reloads the detail.
     */
    private fun confirmReceive(bean: BookOrderDetailBean) {
        val dialog = DefaultDialogBuilder(this, R.layout.dialog_default).apply {
            useDefaults()
            setTitle("请确认收到商品后，再进行\"确认收货\"")
            setMessage("确认收货")
            setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    viewModel.confirmReceive(bean.id)
                    dialog.dismiss()
                }

            })
        }
        dialog.create().show()

    }

    /**
     * Same dialog pattern as confirmReceive. On success, deleteOrderResult closes this screen
     * rather than reloading.
     */
    private fun confirmDelete(id: Long) {
        val dialog = DefaultDialogBuilder(this, R.layout.dialog_default).apply {
            useDefaults()
            setTitle("确定删除订单吗？")
            setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    viewModel.deleteOrder(id)
                    dialog.dismiss()
                }

            })
        }
        dialog.create().show()
    }

    private fun copyOrderSn(bean: BookOrderDetailBean) {
        if (ResourcesUtils.copyToClipboard(bean.orderSn)) {
            showStringToast("复制成功")
        } else {
            showStringToast("复制失败")
        }
    }

    /**
     * appendQueryParameter encodes the user id and the order's deliverySn, which is sent as
     * "orderId", before the URL opens in WebActivity.
     */
    private fun openLogistics(bean: BookOrderDetailBean) {
        val builder: Uri.Builder = Uri.parse(ApiUrls.addressIndexUrl).buildUpon()
        builder.appendQueryParameter("userId", LoginUtils.getUserId().toString())
        builder.appendQueryParameter("orderId", bean.deliverySn)
        WebActivity.launch(this, builder.toString())
    }

    /**
     * Also called after an address change or a confirmed receipt, so the whole view, and the
     * countdown, is rebuilt from fresh data.
     */
    override fun loadData() {
        viewModel.requestBookOrderDetail(orderId)
    }

    override fun initObserve() {
        observeResult(viewModel.bookOrderDetail) {
            showOrderDetail(it.data)
        }
        observeResult(viewModel.addressResult) {
            loadData()
            showStringToast("修改地址成功")
        }
        observeResult(viewModel.confirmReceiveResult) {
            loadData()
            showStringToast("已确认收货")
        }
        observeResult(viewModel.deleteOrderResult) {
            showStringToast("删除成功")
            finish()
        }
    }

    /**
     * 显示订单详情
     * @param b 订单详情数据载体(BookOrderDetailBean)
     */
    @SuppressLint("SetTextI18n")
    private fun showOrderDetail(b: BookOrderDetailBean) {
        // Cached first so that every button acts on the most recently loaded order.
        orderDetail = b

        goodsAdapter.setList(b.itemList)
        findViewById<AppCompatTextView>(R.id.tv_status_text).text = OrderHelper.getStatusText(b.status)

        // 地址
        findViewById<AppCompatTextView>(R.id.tv_name).text = b.receiverName
        findViewById<AppCompatTextView>(R.id.tv_phone).text = b.receiverPhone
        // Concatenated with no separators, and any null part would appear as "null".
        findViewById<AppCompatTextView>(R.id.tv_address).text =
            b.receiverProvince + b.receiverCity + b.receiverRegion + b.receiverDetailAddress

        //商品总价
        findViewById<AppCompatTextView>(R.id.tv_total_price).text = b.totalAmountStr.priceWithYen()
        //运费
        findViewById<AppCompatTextView>(R.id.tv_freight).text = b.freightAmountStr.priceWithYen()
        //应付款
        findViewById<AppCompatTextView>(R.id.tv_pay_price).text = b.payAmountStr.priceWithYen()
        //订单编号
        findViewById<AppCompatTextView>(R.id.tv_order).text = b.orderSn
        //创建时间
        findViewById<AppCompatTextView>(R.id.tv_create_time).text = b.createTime

        // The non-pay branch reveals rows in layers: payment type and time for every paid status,
        // delivery time for every status other than WAIT_FOR_SELLER_DELIVERY, and receive time
        // plus the "more" action only for the final case. The shown code only reveals these views
        // here and never hides them again.
        when (b.status) {
            //待付款
            OrderStatus.WAIT_FOR_BUYER_PAY -> {
                findViewById<RoundTextView>(R.id.tv_left).setGone(true)
                findViewById<RoundTextView>(R.id.tv_right).setGone(false)
                // 启动倒计时定时器
                closeTimer?.cancel()
                closeTimerThread?.cancel()
                // The task fires on the Timer's background thread, so the view update is posted
                // with runOnUiThread. It keeps the bean from this load, not later ones.
                closeTimer = object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            updateCloseCountdown(b)
                        }
                    }
                }
                // The first tick runs immediately, then one every 30 seconds (1000 ms × 30), so
                // the minute text can lag by up to half a minute.
                closeTimerThread = Timer().also { it.schedule(closeTimer, 0L, 1000L * 30L) }

                headerView.findViewById<AppCompatImageView>(R.id.iv_status_bg)?.setImageResource(R.drawable.bg_to_be_pay)
            }
            //非待付款
            else -> {
                findViewById<AppCompatTextView>(R.id.tv_pay_type_title).setGone(false)
                findViewById<TextView>(R.id.tv_pay_type).run {
                    setGone(false)
                    // Payment type 1 and 2 get named labels; any other value, including 0, shows
                    // "无".
                    text = when (b.payType) {
                        1 -> "微信支付"
                        2 -> "支付宝支付"
                        else -> "无"
                    }
                }

                // Paid orders relabel the amount as the actual payment and show it in black.
                findViewById<AppCompatTextView>(R.id.tv_pay_price_title).text = "实付款"
                findViewById<AppCompatTextView>(R.id.tv_pay_price).setTextColor(ResourcesUtils.getColorById(R.color.black))
                findViewById<AppCompatTextView>(R.id.tv_pay_time_title).setGone(false)
                findViewById<TextView>(R.id.tv_pay_time).run {
                    setGone(false)
                    text = b.paymentTime
                }
                findViewById<View>(R.id.line_7).setGone(false)
                //已付款
                if (b.status == OrderStatus.WAIT_FOR_SELLER_DELIVERY) {
                    headerView.findViewById<AppCompatImageView>(R.id.iv_status_bg)?.setImageResource(R.drawable.bg_to_be_shipped)
                    findViewById<RoundTextView>(R.id.tv_left).setGone(false)
                    findViewById<RoundTextView>(R.id.tv_right).setGone(true)
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_deliver_time_title).setGone(false)
                    findViewById<TextView>(R.id.tv_deliver_time).run {
                        setGone(false)
                        text = b.deliveryTime
                    }
                    findViewById<View>(R.id.line_8).setGone(false)
                    //已发货
                    if (b.status == OrderStatus.SELLER_DELIVERED) {
                        headerView.findViewById<AppCompatImageView>(R.id.iv_status_bg)?.setImageResource(R.drawable.bg_shipped)
                        findViewById<RoundTextView>(R.id.tv_left).setGone(false)
                        findViewById<RoundTextView>(R.id.tv_right).setGone(false)
                        findViewById<RoundTextView>(R.id.tv_left).text = "查看物流"
                        findViewById<RoundTextView>(R.id.tv_right).text = "确认收货"
                    } else {
                        // This else covers every status after SELLER_DELIVERED, not only FINISH,
                        // and all of them get the completed layout.
                        findViewById<View>(R.id.line_9).setGone(false)
                        //已完成
                        headerView.findViewById<AppCompatImageView>(R.id.iv_status_bg)?.setImageResource(R.drawable.bg_order_complete)
                        findViewById<RoundTextView>(R.id.tv_right).setGone(true)
                        findViewById<RoundTextView>(R.id.tv_left).run {
                            setGone(false)
                            text = "查看物流"
                        }
                        findViewById<AppCompatTextView>(R.id.tv_define_time_title).setGone(false)
                        //更多
                        findViewById<AppCompatTextView>(R.id.tv_more).setGone(false)
                        findViewById<TextView>(R.id.tv_define_time).run {
                            setGone(false)
                            text = b.receiveTime
                        }

                    }
                }
            }
        }


    }

    /** 更新订单关闭倒计时文案，订单创建 24 小时后关闭 */
    private fun updateCloseCountdown(bean: BookOrderDetailBean) {
        // Close time is creation time plus 86,400,000 ms (24 × 60 × 60 × 1000). For example, an
        // order created 3 h 30 min ago leaves 73,800,000 ms, which is 1,230 minutes, so hour = 20
        // and minute = 30.
        val closeTimeMs = TimeUtils.parseTime(bean.createTime) + 86400000L
        val nowMs = System.currentTimeMillis()
        val remainMs = closeTimeMs - nowMs

        // Once negative, the flag is set and the close label switches to the timeout text. Later
        // ticks set it again, and no shown code clears it, so the buttons stay blocked for the
        // life of this activity.
        if (remainMs < 0L) {
            isOrderTimedOut = true
            headerView.findViewById<TextView>(R.id.tv_order_close)?.let {
                it.text = "订单已超时"
                it.setGone(false)
            }
            return
        }

        // Adding 59,999 ms before the integer division rounds any partial minute up.
        val totalMinutes = (remainMs + 60 * 1000L - 1) / (60 * 1000L)
        val hour = totalMinutes / 60
        val minute = totalMinutes % 60
        headerView.findViewById<TextView>(R.id.tv_order_close)?.let {
            // A partial minute is rounded up, so 20 h 30 min 10 s reads "剩20小时31分". At exactly
            // 0 ms left it reads "剩0小时0分", because only a negative remainMs counts as timed
            // out.
            it.text = "剩" + hour + "小时" + minute + "分该笔订单自动关闭"
            it.setGone(false)
        }
    }

    /**
     * The task and its Timer thread are cancelled before super.onDestroy, so no further ticks post
     * view updates to the destroyed activity.
     */
    override fun onDestroy() {
        closeTimer?.cancel()
        closeTimer = null
        closeTimerThread?.cancel()
        closeTimerThread = null
        super.onDestroy()
    }
}
