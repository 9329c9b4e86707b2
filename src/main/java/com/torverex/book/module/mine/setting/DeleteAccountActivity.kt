/*
 * Runs the account-closing flow. The delete button stays disabled until the agreement checkbox is
 * ticked, a tap then opens a confirmation dialog, and the dialog asks SettingViewModel to request
 * deletion. When deleteAccountResult reports success, the session is cleared through
 * LoginUtils.logout(), a toast is shown, and both SettingActivity and this screen are finished.
 */
package com.torverex.book.module.mine.setting

import android.content.Context
import android.content.Intent
import android.widget.CompoundButton
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.utils.LoginUtils
import kotlinx.android.synthetic.main.activity_delete_account.*

class DeleteAccountActivity : BaseUiActivity<SettingViewModel>() {
    companion object {
        /**
         * The intent is passed through BaseActivity.wrapIntent before it is started, so a caller
         * only needs a Context.
         */
        fun start(context: Context) {
            val intent = Intent(context, DeleteAccountActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_delete_account

    override fun initView() {
        // The button starts disabled so no request can go out before the checkbox fires, and only
        // updateLogoutButton enables it.
        btn_logout.isEnabled = false

        cb_agree.setOnCheckedChangeListener { buttonView, isChecked ->
            updateLogoutButton(buttonView, isChecked)
        }
        btn_logout.setOnDoubleClickListener {
            DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).apply {
                setTitle("确认注销账号吗？")
                useDefaults()
                // Deletion is requested from the callback given to setOnCancelListener, and the
                // dialog is dismissed after the request is issued.
                setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                    override fun onClick(dialog: BaseDialogFragment) {
                        viewModel.requestDeleteAccount()
                        dialog.dismiss()
                    }
                })
            }.create().show()
        }
    }

    // Keeps the enabled state and background colour together, with checked giving C_FF4848 and
    // unchecked C_80FF4848. The colour is applied to the button's delegate, not to the view
    // itself.
    private fun updateLogoutButton(buttonView: CompoundButton, isChecked: Boolean) {
        val delegate = btn_logout.delegate

        if (isChecked) {
            btn_logout.isEnabled = true
            delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.C_FF4848))
        } else {
            btn_logout.isEnabled = false
            delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.C_80FF4848))
        }
    }

    override fun initObserve() {
        observeResult(viewModel.deleteAccountResult) {
            LoginUtils.logout()
            showStringToast("注销成功")
            ActivityManager.finishActivity(SettingActivity::class.java)
            finish()
        }
    }

    override fun loadData() {
    }

    override fun handleIntent(intent: Intent) {
    }
}
