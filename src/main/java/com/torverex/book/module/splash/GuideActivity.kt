/*
 * On each launch it checks the "first_into" flag and goes straight to MainActivity when the flag
 * is set. Otherwise it shows three guide pages and the privacy dialog. The flag is written only
 * when the start button on the last page is used, so leaving earlier shows the guide again on the
 * next launch.
 */
package com.torverex.book.module.splash

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.torverex.base.adapter.GuideAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.utils.SpUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.bean.GuideBean
import com.torverex.book.dialog.PrivacyDialog
import com.torverex.book.module.main.MainActivity

/**
 * 启动页：首次进入先同意隐私政策并看完引导页，之后直接进入首页
 */
class GuideActivity : BaseActivity<SimpleViewModel>() {

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, GuideActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun handleIntent(intent: Intent) {}

    override fun initView() {
        // goHome also finishes this activity, so returning here skips building the pages.
        if (SpUtils.getBoolean("first_into")) {
            goHome()
            return
        }
        val guides = listOf(
            GuideBean(R.drawable.guide_page, "海量好书", "纸质书、电子书与有声书一站购齐"),
            GuideBean(R.drawable.guide_page, "精品课程", "名师视频与音频课程随时学习"),
            GuideBean(R.drawable.guide_page, "我的书架", "买过的书与课程都在书架里"),
        )
        // Each page is inflated without a parent, and the adapter receives the finished views.
        val pages = guides.map { guide ->
            layoutInflater.inflate(R.layout.item_guide, null).apply {
                findViewById<ImageView>(R.id.iv_guide).setImageResource(guide.res)
                findViewById<TextView>(R.id.tv_title).text = guide.title
                findViewById<TextView>(R.id.tv_desc).text = guide.desc
            }
        }
        // Only the last page shows its start button.
        pages.last().findViewById<View>(R.id.tv_start).run {
            visibility = View.VISIBLE
            setOnDoubleClickListener { goHome() }
        }
        findViewById<ViewPager>(R.id.vp_guide).adapter = GuideAdapter(this, pages)
        // The dialog opens over the first guide page in policy mode.
        showPrivacyDialog(true)
    }

    /** 同意后留在引导页；不同意时先提示，再次不同意则退出 */
    private fun showPrivacyDialog(policyMode: Boolean) {
        PrivacyDialog.PrivacyBuilder(this)
            .setPolicyMode(policyMode)
            .setOnCancelListener { it.dismiss() }
            .setOnDismissListener {
                it.dismiss()
                if (policyMode) showPrivacyDialog(false) else finish()
            }
            .create()
            .show()
    }

    private fun goHome() {
        // Written before leaving so that the next launch skips the guide.
        SpUtils.putBoolean("first_into", true)
        MainActivity.start(this)
        finish()
    }

    override fun loadData() {}
}
