/*
 * Shows an order summary before payment, for either one book id or a string of cart ids passed in
 * the launch intent. loadData asks BookPayViewModel for prepay info, and the observer in
 * initObserve fills the footer totals, the bottom total, the address header and the goods list.
 * Tapping the address header opens AddressActivity, and its result either binds the chosen address
 * or reloads everything. bindAddress keeps addressId in step with the header, and the pay button
 * only requests a payment order while addressId is set. A created order then opens
 * BookPayActivity.
 */
package com.torverex.book.module.mall.prepay

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundTextView
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.base.utils.yenSpannablePrice
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.AddressBean
import com.torverex.book.module.mall.pay.BookPayActivity
import com.torverex.book.module.mall.pay.BookPayViewModel
import com.torverex.book.module.mine.address.AddressActivity
import com.torverex.book.utils.LoginUtils

class BookPrepayActivity : BaseUiActivity<BookPayViewModel>() {

    companion object Navigator {
        /**
         * Only "id" is put here, so cartIds falls back to an empty string for this launch.
         */
        fun startById(context: Context, id: Long) {
            val intent = Intent(context, BookPrepayActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }

        /**
         * Only "list" is put here, so bookId falls back to -1 for this launch.
         */
        fun startByCartIds(context: Context, cartIds: String) {
            val intent = Intent(context, BookPrepayActivity::class.java)
            intent.putExtra("list", cartIds)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_prepay
    }

    /**
     * Forwarded unchanged, -1 included, to both requestPrepayInfo and requestCreatePay, next to
     * cartIds.
     */
    private val bookId: Long by lazy { intent.getLongExtra("id", -1L) }
    private val cartIds: String by lazy { intent.getStringExtra("list") ?: "" }
    private val adapter: BookPrepayAdapter by lazy { BookPrepayAdapter(this) }
    /**
     * Inflated once and reused as the adapter header, so bindAddress edits the view the list is
     * already showing.
     */
    private val addressView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.head_prepay_address, null)
    }

    private val totalView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.footer_prepay_total, null)
    }
    /**
     * Null until bindAddress receives a non-null bean, and reset to null by a null bean, which
     * blocks the pay button.
     */
    private var addressId: Long? = null

    /**
     * Registered as a field initializer so the launcher exists before the activity reaches
     * STARTED, as the Activity Result API requires.
     */
    private val addressLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onAddressResult(it) }

    /**
     * A result without an intent is ignored. An intent without an "object" parcel triggers a full
     * reload, so the header shows whatever address the server now returns.
     */
    private fun onAddressResult(result: ActivityResult) {
        val data = result.data
        if (data != null) {
            val parcelableExtra = data.getParcelableExtra<AddressBean>("object")
            if (parcelableExtra != null) {
                bindAddress(parcelableExtra)
            } else {
                loadData()
            }
        }
    }

    override fun initView() {
        addressView.findViewById<ConstraintLayout>(R.id.cl_address).setOnDoubleClickListener {
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra("id", 1L)
            addressLauncher.launch(intent)
        }

        findViewById<RecyclerView>(R.id.rv_goods).also {
            it.layoutManager = LinearLayoutManager(this)
            // The header and footer are attached before the adapter is set on the RecyclerView.
            adapter.addHeaderView(addressView)
            adapter.addFooterView(totalView)
            it.adapter = adapter
        }
        findViewById<RoundTextView>(R.id.tv_pay).setOnDoubleClickListener {
            // The check uses only the address; cartIds and bookId go through as they are, even
            // when empty or -1.
            if (addressId == null) {
                showStringToast("请新建收货地址")
            } else {
                viewModel.requestCreatePay(cartIds, bookId, addressId!!)
            }
        }
    }

    override fun handleIntent(intent: Intent) {
    }

    /**
     * 绑定地址
     */
    fun bindAddress(bean: AddressBean?) {
        // A non-null bean stores its id, so a later pay request uses this address.
        if (bean != null) {
            addressId = bean.id

            addressView.apply {
                findViewById<AppCompatTextView>(R.id.tv_name).text = bean.name
                findViewById<AppCompatTextView>(R.id.tv_phone).text = bean.phone
                // Province, city, region and detail are joined with no separator.
                findViewById<AppCompatTextView>(R.id.tv_address).text =
                    "${bean.province}${bean.city}${bean.region}${bean.detailAddress}"
            }
        } else {
            addressId = null
            // Shows placeholder text and an empty phone field.
            addressView.apply {
                findViewById<AppCompatTextView>(R.id.tv_name).text = "收货地址"
                findViewById<AppCompatTextView>(R.id.tv_phone).text = ""
                findViewById<AppCompatTextView>(R.id.tv_address).text = "请选择你的收货地址"
            }
        }
    }

    override fun loadData() {
        viewModel.requestPrepayInfo(cartIds, bookId)
    }

    @SuppressLint("SetTextI18n")
    override fun initObserve() {
        // Each prepay result rewrites the totals and the goods list. It also calls bindAddress
        // with the server's userAddress, which replaces any address picked earlier and can clear
        // addressId.
        observeResult(viewModel.prepayInfoResult) {
            val data = it.data
            totalView.apply {
                findViewById<AppCompatTextView>(R.id.tv_price)
                    .text = data.promotionAmount.priceWithYen()
                findViewById<AppCompatTextView>(R.id.tv_freight)
                    .text = data.freightAmount.priceWithYen()
                findViewById<AppCompatTextView>(R.id.tv_total_price)
                    .text = data.payAmount.priceWithYen()
            }
            // tv_total is looked up in the activity layout, not in the footer, and uses the
            // spannable yen format instead of plain text.
            findViewById<AppCompatTextView>(R.id.tv_total)
                .text = data.payAmount.yenSpannablePrice()
            bindAddress(data.userAddress)
            adapter.setList(data.orderGoods)
        }
        observeResult(viewModel.createPayResult) {
            val data = it.data
            BookPayActivity.start(
                this,
                data.id,
                data.payAmountStr
            )

        }
        // Any emission of the login user LiveData repeats the prepay request, so prices and
        // address follow the current account.
        observeData(LoginUtils.userLiveData) { loadData() }

    }
}
