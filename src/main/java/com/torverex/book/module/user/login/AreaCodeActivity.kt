/*
 * Shows a fixed list of calling codes and returns the tapped AreaCodeBean to the caller as an
 * activity result. The list is built in loadData and handed to the adapter from the base list
 * activity.
 */
package com.torverex.book.module.user.login

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseListActivity
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.bean.AreaCodeBean

class AreaCodeActivity : BaseListActivity<SimpleViewModel, AreaCodeBean>() {

    override fun initObserve() {

    }

    override fun createAdapter(): BaseQuickAdapter<AreaCodeBean, *> {
        return AreaCodeAdapter()
    }

    override fun getLayoutId(): Int = R.layout.activity_area_code_list

    override fun handleIntent(intent: Intent) {
        // Uses OnDoubleItemClickListener rather than a plain click listener, and the listener
        // relies on the adapter already existing when handleIntent runs.
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<AreaCodeBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: AreaCodeBean, position: Int) {
                val intent = Intent()
                // The caller reads the chosen bean back from the "object" extra.
                intent.putExtra("object", item)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun loadData() {
        val list = ArrayList<AreaCodeBean>()
        list.add(AreaCodeBean("中国", "86"))
        list.add(AreaCodeBean("香港（中国）", "852"))
        list.add(AreaCodeBean("澳门（中国）", "853"))
        list.add(AreaCodeBean("台湾（中国）", "886"))
        // The entries are created locally, so the list needs no network request.
        adapter.setList(list)
    }
}
