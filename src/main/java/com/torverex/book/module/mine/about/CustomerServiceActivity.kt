/*
 * Shows the customer service screen, whose only behavior is copying the displayed contact text to
 * the clipboard when the copy icon is tapped.
 */
package com.torverex.book.module.mine.about

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity

class CustomerServiceActivity : BaseUiActivity<SimpleViewModel>() {

    override fun getLayoutId()= R.layout.activity_customer_service

    override fun handleIntent(intent: Intent) {

    }

    override fun loadData() {
    }


    override fun initObserve() {
    }

    override fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_copy).setOnDoubleClickListener {
            // Reads the text when tapped rather than at setup, so whatever tv_wechat shows at that
            // moment is what gets copied.
            val s = findViewById<TextView>(R.id.tv_wechat).text.toString()
            // copyToClipboard reports success as a Boolean, which picks the success or failure
            // toast.
            if (ResourcesUtils.copyToClipboard(s)) {
                showStringToast("复制成功")
            }else {
                showStringToast("复制失败")
            }
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CustomerServiceActivity::class.java)
            context.startActivity(intent)
        }
    }

}
