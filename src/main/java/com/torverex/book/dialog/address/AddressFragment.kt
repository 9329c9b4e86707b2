/*
 * A fragment that lists address names in a RecyclerView through AddressCreateAdapter and reports
 * taps to a SelectedAddressDialog.ItemListener. The owner pushes the list and the current
 * selection with updateAddresses, which refreshes the highlight and records the selection.
 * bindViews then attaches the adapter and scrolls to the recorded selection. The listener is set
 * from outside through setListener.
 */
package com.torverex.book.dialog.address

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torverex.base.base.BaseFragment
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.book.R
import kotlinx.android.synthetic.main.fragment_address_create.*

/**
 * 地点创建
 */
class AddressFragment : BaseFragment<SimpleViewModel>() {

    // Records the selection from the last updateAddresses call; it is used to scroll to that entry
    // once the views are bound.
    private var selectedAddress: String? = null

    private var listener: SelectedAddressDialog.ItemListener? = null

    private val adapter: AddressCreateAdapter by lazy {
        AddressCreateAdapter()
    }

    override fun initArgs(bundle: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_address_create
    }

    override fun initView() {

    }

    override fun bindViews(view: View) {
        rv_list.adapter = adapter
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        // A tap is ignored when no listener has been set.
        adapter.setOnDoubleItemClick { _, item, _ ->
            listener?.onItemSelected(item)
        }
        // Scrolling happens only when a selection was recorded before the views were bound.
        if (selectedAddress.isNullOrEmpty().not()) rv_list.scrollToPosition(adapter.data.indexOf(selectedAddress))
    }

    override fun initObserve() {

    }

    fun updateAddresses(addressList: List<String>, selectedItem: String?) {
        adapter.setList(addressList)
        // A null or empty selection clears both the recorded address and the adapter highlight.
        if (!selectedItem.isNullOrEmpty()) {
            this.selectedAddress = selectedItem
            adapter.setSelectedItem(selectedItem)
        } else {
            this.selectedAddress = null
            adapter.setSelectedItem("")
        }
        // A full refresh is needed because setSelectedItem does not redraw rows on its own.
        adapter.notifyDataSetChanged()
    }

    fun setListener(listener: SelectedAddressDialog.ItemListener) {
        this.listener = listener
    }

    companion object Factory {
        fun newInstance() = AddressFragment()
    }
}
