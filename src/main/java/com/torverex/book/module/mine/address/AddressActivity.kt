/*
 * Lists the user's addresses in two modes, chosen by a long "id" extra. When the extra is missing,
 * getLongExtra returns -1 and the list is for managing addresses, where a click opens the editor.
 * When an id is given, the screen picks an address for a caller and returns it through setResult.
 * A long press asks for confirmation and then deletes through the view model. A successful delete,
 * a pull to refresh and a return from another screen all reload the list.
 */
package com.torverex.book.module.mine.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.AddressBean
import kotlinx.android.synthetic.main.activity_address.*

class AddressActivity : BaseUiListActivity<AddressViewModel, AddressBean>(), OnRefreshListener {

    companion object {

        fun launch(context: Context) {
            val intent = Intent(context, AddressActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId() = R.layout.activity_address

    // Read lazily from the launching intent, and -1 means no id was passed.
    private val orderId by lazy {
        intent.getLongExtra("id", -1)
    }

    override fun createAdapter(): BaseQuickAdapter<AddressBean, *> = AddressAdapter()

    override fun handleIntent(intent: Intent) {
        btn_create_address.setOnDoubleClickListener {
            AddressCreateActivity.start(this)
        }
        // In picking mode a click returns the chosen address and the same id to the caller.
        // In managing mode it opens the editor for that address.
        adapter.setOnDoubleItemClick { _, item, _ ->
            if (orderId != -1L) {
                val intent = Intent()
                intent.putExtra("object", item)
                intent.putExtra("id", orderId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                AddressCreateActivity.start(this, item)
            }
        }
        // The dialog keeps only the position, and the item is read again when the dialog's
        // listener runs.
        adapter.setOnItemLongClickListener { _, _, position ->
            val defaultDialog = DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).apply {
                setTitle("确认删除地址？")
                useDefaults()
                // Deletion runs from the listener set with setOnCancelListener, then the dialog is
                // closed.
                setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                    override fun onClick(dialog: BaseDialogFragment) {
                        val item = adapter.getItem(position)
                        viewModel.deleteAddress(item.id)
                        dialog.dismiss()
                    }
                })
            }.create()
            defaultDialog.show()
            // Returning true consumes the long press, so the normal item click does not also fire.
            true
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun loadData() {
        viewModel.refresh()
    }

    // In picking mode, back still sends RESULT_OK, but with an empty intent that has no "object"
    // or "id", so the caller must handle those extras being missing.
    override fun onBackPressed() {
        if (orderId == -1L)
            super.onBackPressed()
        else {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    // Reloads after coming back from the address editor, so new or changed addresses show up.
    override fun onRestart() {
        super.onRestart()
        refreshData()
    }

    override fun initObserve() {
        observeListResult(adapter, viewModel.getAddressListResult())
        observeResult(viewModel.getDeleteResult()) {
            showStringToast("删除成功")
            // Refreshes after a delete so the removed row leaves the list.
            refreshData()
        }
    }

}
