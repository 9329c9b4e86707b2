/*
 * Shows the settings screen, where each of three double-click handlers opens a DefaultDialog and
 * acts only from a dialog listener. One dialog clears caches and refreshes the shown size. One
 * opens DeleteAccountActivity or logs out. One logs out. The cache size is read once in initView
 * and again after clearing, and nothing is loaded or observed, so loadData and initObserve stay
 * empty.
 */
package com.torverex.book.module.mine.setting

import android.content.Context
import android.content.Intent
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.CacheManager
import com.torverex.base.utils.ktxRunOnUiDelay
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseUiActivity<SettingViewModel>() {
    companion object SettingLauncher {
        /**
         * Passes the intent through BaseActivity.wrapIntent and starts whatever that returns, not
         * the raw intent.
         */
        fun start(context: Context) {
            Intent(context, SettingActivity::class.java).apply {
                context.startActivity(BaseActivity.wrapIntent(context, this))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun handleIntent(intent: Intent) {}

    override fun initView() {
        // The text is whatever CacheManager.getCacheSize returns, shown as is.
        tv_cache_size.text = CacheManager.getCacheSize(this)
        ll_cache.setOnDoubleClickListener {
            DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).useDefaults().setTitle("您是否确认清空缓存")
                .setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                    override fun onClick(dialog: BaseDialogFragment) {
                        // Clears the app cache through CacheManager and Glide's cache through
                        // GlideUtils, in that order.
                        CacheManager.clearCache(this@SettingActivity)
                        GlideUtils.clearCache(this@SettingActivity)
                        // The size is read again only after a 500 ms delay on the UI thread, not
                        // straight away, and the success toast is shown with it.
                        ktxRunOnUiDelay(500) {
                            tv_cache_size.text = CacheManager.getCacheSize(this@SettingActivity)
                            showStringToast("清除缓存成功")
                        }
                        dialog.dismiss()
                    }
                })
                .create()
                .show()
        }
        ll_delete.setOnDoubleClickListener {
            // This dialog carries two actions. The listener given to setOnDismissListener opens
            // DeleteAccountActivity and leaves this screen open. The listener given to
            // setOnCancelListener logs out and closes this screen.
            DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).useDefaults().apply {
                setDescription("注意")
                setTitle("注销功能将会删除您的当前账号，而不是退出登录或者是解除绑定！")
                setTag("仍要注销")
                setOnDismissListener(object : BaseDialogFragment.OnDialogClickListener {
                    override fun onClick(dialog: BaseDialogFragment) {
                        DeleteAccountActivity.start(this@SettingActivity)
                        dialog.dismiss()
                    }
                })
                setMessage("退出登录")
                setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                    override fun onClick(dialog: BaseDialogFragment) {
                        LoginUtils.logout()
                        finish()
                        dialog.dismiss()
                    }
                })
            }
                .create()
                .show()
        }
        btn_logout.setOnDoubleClickListener {
            DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).useDefaults().setTitle(
                "是否退出登录"
            ).setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    // Logs out, closes this activity and then dismisses the dialog, the same steps
                    // as the logout action in the account dialog above.
                    LoginUtils.logout()
                    finish()
                    dialog.dismiss()
                }
            }).create().show()
        }
    }

    override fun loadData() {
    }

    override fun initObserve() {

    }
}
