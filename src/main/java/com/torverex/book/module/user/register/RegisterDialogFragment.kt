/*
 * Dialog bound to UserViewModel that shows the fragment_change_pwd layout with the
 * dialog_animation style; its setup hooks are empty, so its own work is tearing down the countdown
 * timer and the view cache.
 */
package com.torverex.book.module.user.register

import android.os.CountDownTimer
import android.view.View
import com.torverex.base.dialog.BaseViewModelDialog
import com.torverex.book.R
import com.torverex.book.module.user.UserViewModel

class RegisterDialogFragment : BaseViewModelDialog<UserViewModel>() {

    override fun initViews() {

    }
    private var countDownTimer: CountDownTimer? = null

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun initView(view: View) {
        super.initView(view)

    }

    override fun initData() {

    }

    override fun onDestroy() {
        // The timer is cancelled before super.onDestroy so a running countdown cannot tick after
        // the dialog is gone, and it is nulled so a later start begins fresh.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    override val layoutRes: Int get() {
        return R.layout.fragment_change_pwd
    }

    override fun getThemeRes(): Int {
        return R.style.dialog_animation
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun clearViews() {
        viewCache.clear()
    }

}
