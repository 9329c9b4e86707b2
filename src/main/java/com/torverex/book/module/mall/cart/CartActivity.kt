/*
 * Shows the shopping cart list and lets the user change quantities, select rows, delete them or go
 * to checkout. CartAdapter reports each checkbox change back here, where it is mirrored into
 * selectedItems; the total price, the delete button and the pay button all read that list.
 * Quantity edits change the CartBean in place and then call requestUpdateCart; when
 * updateCartResult arrives, the row at clickedPosition is redrawn. Deletion opens a confirmation
 * dialog before calling requestDeleteCart, and the result observer removes the matching rows from
 * both the adapter and selectedItems. The title bar's right button toggles edit mode, which swaps
 * the pay button for the delete button.
 */
package com.torverex.book.module.mall.cart

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.roundview.RoundRelativeLayout
import com.flyco.roundview.RoundTextView
import com.hjq.bar.TitleBar
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.base.utils.setGone
import com.torverex.base.utils.showStringToast
import com.torverex.base.utils.yenSpannablePrice
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.CartBean
import com.torverex.book.bean.request.CartRequest
import com.torverex.book.dialog.CartCountDialog
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.module.mall.prepay.BookPrepayActivity
import com.torverex.book.module.mine.about.CustomerServiceActivity
import com.torverex.book.utils.LoginUtils

class CartActivity : BaseUiListActivity<CartViewModel, CartBean>() {
    //当前处于编辑状态
    private var editMode: Boolean = false
    /**
     * Set on every child click so the update-result observer knows which row to redraw; -1 until
     * the first click.
     */
    private var clickedPosition: Int = -1
    /**
     * Rows the user has checked, kept in step with each CartBean.checked flag; contains and remove
     * rely on CartBean equality.
     */
    private val selectedItems = arrayListOf<CartBean>()

    override fun getLayoutId() = R.layout.activity_cart

    override fun createAdapter(): BaseQuickAdapter<CartBean, *> {
        return CartAdapter(this, object : CartAdapter.OnItemCheckedListener {
            @SuppressLint("SetTextI18n")
            override fun onChecked(isChecked: Boolean, item: CartBean) {
                if (isChecked) {
                    if (!selectedItems.contains(item)) {
                        selectedItems.add(item)
                    }
                } else {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item)
                    }
                }
                // Every row selected turns the select-all box on. Otherwise it is switched off
                // only if it is currently on. These calls are programmatic, so the isPressed check
                // in the select-all listener keeps them from re-selecting every row.
                if (selectedItems.size == adapter.data.size) {
                    findViewById<AppCompatCheckBox>(R.id.cb_selected_all).isChecked = true
                } else {
                    if (findViewById<AppCompatCheckBox>(R.id.cb_selected_all).isChecked) {
                        findViewById<AppCompatCheckBox>(R.id.cb_selected_all).isChecked = false
                    }
                }
                updateTotalPrice()
            }
        })
    }

    override fun handleIntent(intent: Intent) {
        updateTotalPrice()
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = this.adapter.getItem(position)
            // 获取列表中的当前position 以便于后设置
            clickedPosition = position
            when (view.id) {
                R.id.tv_add -> {
                    // Each item is capped at 10 per purchase. At 10, a dialog pointing to customer
                    // service is shown and no request is sent.
                    if (item.quantity >= 10) {
                        showLimitDialog()
                        return@setOnItemChildClickListener
                    }
                    // Once quantity reaches stock (for example stock 3, quantity 3), a further add
                    // is refused with a toast.
                    if (item.stock == item.quantity) {
                        showStringToast("库存不足")
                        return@setOnItemChildClickListener
                    }
                    item.quantity += 1
                }
                R.id.tv_reduce -> {
                    // Reducing from 1 asks to delete the row instead of going to 0.
                    if (item.quantity <= 1) {
                        deleteGood(arrayListOf(item))
                        return@setOnItemChildClickListener
                    }
                    item.quantity -= 1
                }
                R.id.tv_quantity -> {
                    showQuantityDialog(item)
                    return@setOnItemChildClickListener
                }
            }
            // Sent after the local change for add and reduce. The quantity cell is redrawn only
            // when updateCartResult reports success.
            viewModel.requestUpdateCart(CartRequest(item.bookId, item.quantity))
            // The total changes only if this row counts toward it.
            if (item.checked) updateTotalPrice()
        }
        findViewById<AppCompatCheckBox>(R.id.cb_selected_all)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) return@setOnCheckedChangeListener
                selectedItems.clear()
                adapter.data.forEach {
                    it.checked = isChecked
                    if (isChecked) selectedItems.add(it)
                }
                // Rebinding makes each row's checkbox show the new checked flag.
                adapter.notifyDataSetChanged()
                updateTotalPrice()
            }
        adapter.setOnDoubleItemClick { _, data, _ ->
            BookDetailActivity.startById(this, data.bookId)
        }
    }

    override fun initView() {
        super.initView()
        // Uses the same label that onRightClick restores when edit mode ends.
        findTitleBarByTitle("编辑")
        //删除提示
        findViewById<RoundTextView>(R.id.tv_delete).setOnDoubleClickListener {
            if (selectedItems.size == 0) {
                showStringToast("您还没有选择商品哦~")
                return@setOnDoubleClickListener
            }
            deleteGood(selectedItems)
        }
        findViewById<RoundRelativeLayout>(R.id.rl_pay).setOnDoubleClickListener {
            if (selectedItems.size == 0) {
                showStringToast("您还没有选择商品哦~")
                return@setOnDoubleClickListener
            }
            // Passes the selected cart ids as one comma string, for example ids 3 and 7 become
            // "3,7".
            BookPrepayActivity.startByCartIds(this, selectedItems.map { it.id }
                .joinToString(separator = ",", postfix = "", prefix = ""))
        }
    }

    private fun updateTotalPrice() {
        var totalPrice = 0.0
        selectedItems.forEach {
            // The unit price depends on the current VIP status. For example, two copies at 20 plus
            // one at 15 give 55.0.
            val price = if (LoginUtils.isVip) it.vipPrice else it.promotionPrice
            totalPrice += price * it.quantity
        }
        findViewById<AppCompatTextView>(R.id.tv_total).text =
            totalPrice.yenSpannablePrice()
    }


    override fun loadData() {
        viewModel.refresh()
    }

    private fun deleteGood(list: ArrayList<CartBean>) {
        val ids = list.map { it.id }
            .joinToString(separator = ",", postfix = "", prefix = "")
        val dialogBuilder = DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).apply {
            useDefaults()
            setTitle("确定删除选中的商品吗")
            // The confirming action is wired through setOnCancelListener; DeleteConfirmListener
            // sends the delete request with the joined ids.
            setOnCancelListener(DeleteConfirmListener(ids, this@CartActivity))
        }
        dialogBuilder.create().show()
    }

    /**
     * 购物车内商品一次性最多购买10个提示
     */
    private fun showLimitDialog() {
        DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).apply {
            useDefaults()
            setTitle("一次最多购买10个，想购买更多请联系客服")
            setMessage("联系客服")
            setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    CustomerServiceActivity.start(this@CartActivity)
                    dialog.dismiss()
                }
            })
        }.create().show()
    }

    /**
     * 购物车内商品数量输入框数量
     */
    private fun showQuantityDialog(bean: CartBean) {
        CartCountDialog.Builder(this).apply {
            setCount(bean.quantity)
            setListener(CountConfirmListener(bean, this@CartActivity))
        }.create().show()
    }

    override fun initObserve() {
        observeResult(viewModel.cartListLiveData) { browser ->
            setListData(browser.data, "空空如也，去添加点什么吧")
            // An empty cart clears the title bar's right label and hides the bottom bar holding
            // pay and delete.
            if (browser.data.size == 0) {
                findTitleBarByTitle("")
                findViewById<ConstraintLayout>(R.id.cl_bottom_view).visibility = View.GONE
            }
        }
        //更新商品结果，如果更新成功则更新数量显示
        observeResult(viewModel.updateCartResult) {
            adapter.notifyItemChanged(clickedPosition)
        }
        //删除购物车结果
        observeResult(viewModel.deleteCartResult) {
            // Reads the comma id string held in deleteCartLiveData. Each id is matched against
            // row.id as text, and ids with no matching row are skipped, so "3,7" removes only the
            // rows that still exist.
            val deletedIds = viewModel.deleteCartLiveData.value
            deletedIds?.let {
                it.split(",").forEach { id ->
                    adapter.data.firstOrNull { row -> row.id.toString() == id }?.let { bean ->
                        adapter.remove(bean)
                        if (selectedItems.contains(bean)) {
                            selectedItems.remove(bean)
                        }
                    }
                }
            }
            // If rows remain, the list and total are refreshed. If the cart is now empty, the
            // empty state is shown and the bottom bar and edit label are hidden, as after loading
            // an empty list.
            if (adapter.data.size > 0) {
                adapter.notifyDataSetChanged()
                updateTotalPrice()
            } else {
                setListData(arrayListOf(), "空空如也，去添加点什么吧")
                findViewById<ConstraintLayout>(R.id.cl_bottom_view).visibility = View.GONE
                findTitleBarByTitle("")
            }
        }
        //用户登录状态改变的结果
        observeData(LoginUtils.userLiveData) {
            // A login change can switch VIP pricing, so prices and the total are recomputed.
            adapter.notifyDataSetChanged()
            updateTotalPrice()
        }
    }

    override fun onRightClick(titleBar: TitleBar?) {
        //购物车、管理
        runIfNotDoubleClick {
            // Each press toggles between edit mode (delete shown, quantity controls hidden by the
            // adapter) and normal mode (pay shown).
            editMode = !editMode
            (adapter as CartAdapter).setEditMode(editMode)
            if (editMode) {
                findViewById<RoundRelativeLayout>(R.id.rl_pay).setGone(true)
                findViewById<RoundTextView>(R.id.tv_delete).setGone(false)
                findTitleBarByTitle("完成")
            } else {
                findTitleBarByTitle("编辑")
                findViewById<RoundRelativeLayout>(R.id.rl_pay).setGone(false)
                findViewById<RoundTextView>(R.id.tv_delete).setGone(true)
            }
        }
    }

    /**
     * Holds the comma id string and the activity; clicking confirm sends the delete request
     * through the activity's view model and closes the dialog.
     */
    class DeleteConfirmListener(
        private val ids: String,
        private val activity: CartActivity
    ) : BaseDialogFragment.OnDialogClickListener {
        override fun onClick(dialog: BaseDialogFragment) {
            LogUtils.logInfo("ids is $ids")
            activity.viewModel.requestDeleteCart(ids)
            dialog.dismiss()
        }
    }

    /**
     * Writes the new count into the bean before sending the update. clickedPosition was already
     * set by the quantity click, so the success observer redraws this row.
     */
    class CountConfirmListener(
        private val bean: CartBean,
        private val activity: CartActivity
    ) : CartCountDialog.OnCountChangeListener {
        override fun onCountChanged(dialog: CartCountDialog, count: Int) {
            bean.quantity = count
            activity.viewModel.requestUpdateCart(CartRequest(bean.bookId, bean.quantity))
            if (bean.checked) activity.updateTotalPrice()
            dialog.dismiss()
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CartActivity::class.java)
            // The intent is passed through BaseActivity.wrapIntent before the activity starts.
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

}
