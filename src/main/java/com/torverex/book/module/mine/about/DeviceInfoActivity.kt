/*
 * Shows a list of device and account details with a feedback link above it. All the work happens
 * in handleIntent. It builds a clickable span and splices it between two string resources in
 * tv_feedback. It then assembles label/value rows and hands them to setListData for
 * DeviceInfoAdapter to render. The rows are a snapshot taken when handleIntent runs, and nothing
 * refreshes them afterwards.
 */
package com.torverex.book.module.mine.about

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.utils.HWUtils
import com.torverex.base.utils.NetUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.TimeUtils
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.DeviceBean
import com.torverex.book.module.mine.feedback.FeedbackActivity
import com.torverex.book.utils.LoginUtils

class DeviceInfoActivity : BaseUiListActivity<SimpleViewModel, DeviceBean>() {


    override fun createAdapter(): BaseQuickAdapter<DeviceBean, *> =
        DeviceInfoAdapter()

    override fun handleIntent(intent: Intent) {
        val feedback =
            SpannableString(ResourcesUtils.getStringById(R.string.feedback))
        // The span covers the whole feedback string; a tap opens the feedback screen for a
        // logged-in user and the login dialog otherwise.
        feedback.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                if (LoginUtils.isLoggedIn()) {
                    FeedbackActivity.start(this@DeviceInfoActivity)
                } else {
                    LoginUtils.showLoginDialog(this@DeviceInfoActivity)
                }
            }

            // Replaces the default link look, so the span is drawn in blue with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ResourcesUtils.getColorById(R.color.text_blue)
                ds.isUnderlineText = false
            }

        }, 0, feedback.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_feedback).run {
            text = ResourcesUtils.getStringById(R.string.device_desc_start)
            append(feedback)
            append(ResourcesUtils.getStringById(R.string.device_desc_end))
            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()
        }

        val list = mutableListOf<DeviceBean>()
        // With no logged-in user, userBean is null, so the name and phone rows get null values,
        // which the adapter shows as empty text.
        val userBean = LoginUtils.getUserBean()
        list.add(DeviceBean("当前用户", userBean?.nickname))
        list.add(DeviceBean("登录手机号", userBean?.mobile))
        list.add(DeviceBean("设备型号", "${Build.BRAND} ${Build.MODEL}"))
        // On Harmony devices the OS row shows "Harmony" plus the version from HWUtils; elsewhere
        // it shows Build.VERSION.RELEASE.
        list.add(
            DeviceBean(
                "设备系统版本号",
                if (HWUtils.isHarmony()) "Harmony ${HWUtils.getHarmonyVersion()}" else Build.VERSION.RELEASE
            )
        )
        list.add(DeviceBean("设备IP地址", NetUtils.getIpAddress(this)))
        // the build flavor compared with the huawei channel
        list.add(DeviceBean("App下载渠道", if ("a_hibook" == "huawei") "扫描二维码" else "安卓市场"))
        list.add(DeviceBean("App版本号", "4.1.0"))
        list.add(DeviceBean("当前网络类型", NetUtils.getNetworkType(this).valueString))
        // The time is formatted once, when the list is built, so it does not update while the
        // screen stays open.
        list.add(
            DeviceBean(
                "当前时间",
                TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
            )
        )

        setListData(list)
    }

    override fun initObserve() {
    }

    override fun getLayoutId() = R.layout.activity_device_info

    override fun loadData() {
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DeviceInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

}
