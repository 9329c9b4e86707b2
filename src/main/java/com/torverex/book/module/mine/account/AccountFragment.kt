/*
 * Lists pay records with a header row above each run of records that share a tileTitle. A list
 * that arrives before the view exists is kept in pending and shown from initView.
 */
package com.torverex.book.module.mine.account

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseListFragment
import com.torverex.book.R
import com.torverex.book.bean.PayBean

class AccountFragment : BaseListFragment<AccountViewModel, PayBean>() {

    companion object {

        fun create(): AccountFragment = AccountFragment()

    }

    override fun initArgs(bundle: Bundle?) {
    }

    override fun getLayoutId() = R.layout.fragment_account

    /** A list that came before the view was made, shown once it is. */
    private var pending: ArrayList<PayBean>? = null

    override fun initView() {
        pending?.let { showPayList(it) }
    }

    override fun createAdapter(): BaseQuickAdapter<PayBean, *> = PayAdapter()

    override fun initObserve() {
    }

    /**
     * The header is a PayBean with id -1 whose only real data is the title.
     */
    private fun createTitleItem(title: String) =
        PayBean(-1, title, 0, "", "", true)

    fun showPayList(payList: ArrayList<PayBean>) {
        if (view == null) {
            pending = payList
            return
        }
        // An empty list goes straight to the adapter, so no header is added.
        if (payList.size <= 0) {
            setListData(adapter, payList)
        } else {
            val list = arrayListOf<PayBean>()
            // Headers start a new group only when the title changes between neighbours, so titles
            // A, A, B, A give hA, A, A, hB, B, hA, A.
            var titlePayBean = payList[0]
            list.add(createTitleItem(titlePayBean.tileTitle))
            for (payBean in payList) {
                if (payBean.tileTitle == titlePayBean.tileTitle) {
                    list.add(payBean)
                } else {
                    titlePayBean = payBean
                    list.add(createTitleItem(titlePayBean.tileTitle))
                    list.add(payBean)
                }
            }
            setListData(adapter, list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
