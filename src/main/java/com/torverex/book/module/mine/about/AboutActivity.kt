/*
 * Shows the about screen: a fixed version label, an update row, a device info row and a policy
 * link. The version result from the view model is observed in initObserve and stored in version.
 * That stored value both colors the update label and decides whether a tap opens the update
 * dialog. Both places compare versionCode with the same literal 410.
 */
package com.torverex.book.module.mine.about

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.server.ApiUrls
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.VersionBean
import com.torverex.book.dialog.UpdateVersionDialog
import com.torverex.book.module.web.WebActivity

class AboutActivity : BaseUiActivity<AboutViewModel>() {
    /**
     * Latest version from the server. It stays null until the LiveData emits, and also when the
     * Result is a failure, since getOrNull yields null. In that case the label shows the gray
     * no-update text and tapping the row does nothing.
     */
    private var version: VersionBean?=null

    companion object{
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId() = R.layout.activity_about

    override fun handleIntent(intent: Intent) {
    }

    override fun loadData() {
    }


    override fun initObserve() {
        observeData(viewModel.versionLiveData){
            version = it.getOrNull()
            val findViewById = findViewById<TextView>(R.id.tv_upload)
            // 410 is the version code of this build
            if (version!=null&&version!!.versionCode > 410) {
                findViewById.text = "点击下载"
                findViewById.setTextColor(ResourcesUtils.getColorById(R.color.text_blue))
            }else {
                findViewById.text = "无新版"
                findViewById.setTextColor(ResourcesUtils.getColorById(R.color.text_gray))
            }
        }
    }

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tv_version).run {
            text = "V4.1.0"
        }
        // Reads the stored version at tap time, so a tap before the result arrives shows no
        // dialog; for example, versionCode 411 opens the dialog and 410 does not.
        findViewById<LinearLayout>(R.id.ll_upload).setOnDoubleClickListener {
            version?.let {
                if (it.versionCode > 410) {
                    UpdateVersionDialog.Builder(this@AboutActivity).apply { setVersionBean(it) }.create().show()
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_device).setOnDoubleClickListener {
            DeviceInfoActivity.start(this)
        }

        findViewById<AppCompatTextView>(R.id.tv_policy).run {
            val s = SpannableString(text)
            // Colors characters 0 and 1 of the layout's text black; that text must be at least two
            // characters long or setSpan throws.
            s.setSpan(
                ForegroundColorSpan(
                    ResourcesUtils.getColorById(R.color.black)
                ), 0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = s
        }
        findViewById<AppCompatTextView>(R.id.tv_policy).setOnDoubleClickListener {
            WebActivity.launch(
                this,
                ApiUrls.userAgreementUrl,
                "隐私政策"
            )
        }
    }

}
