/*
 * Runs the screen where a user types an SMS code to bind a phone number. The phone, key and area
 * code arrive as intent extras, and a 60-second countdown starts as soon as they are read, keeping
 * the resend button hidden until it ends. Resending first passes through a verification dialog,
 * then calls sendCode; on success the button is hidden again and the countdown restarts. When the
 * code input completes, bindPhone is called; on success the user is stored and both this screen
 * and BindPhoneActivity are closed.
 */
package com.torverex.book.module.user.bindphone

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.KeyboardUtils
import com.torverex.base.utils.ktxRunOnUiDelay
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.base.widget.VerificationCodeView
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.dialog.CodeVerifyDialog
import com.torverex.book.module.user.UserViewModel
import com.torverex.book.utils.LoginUtils

class VerificationCodeActivity : BaseUiActivity<UserViewModel>() {

    private var phone: String?  = ""
    private var key: String?  = ""
    /**
     * Stays "86" when the launching intent has no "type" extra.
     */
    private var areaCode: String = "86"
    private var countDownTimer: CountDownTimer? = null

    companion object Launcher {
        fun start(context: Context, phone: String?, key: String?, areaCode: String) {
            val intent = Intent(context, VerificationCodeActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("key", key)
            // The area code travels under the "type" key, and handleIntent reads that same key, so
            // both places must change together.
            intent.putExtra("type", areaCode)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun initObserve() {
        observeResult(viewModel.bindPhoneResult) {
            LoginUtils.setUserBean(it.data)
            showStringToast("绑定成功")
            // Closes the BindPhoneActivity screen as well, so the user does not land back on it
            // after this screen finishes.
            ActivityManager.finishActivity(BindPhoneActivity::class.java)
            finish()
        }
        observeResult(viewModel.sendCodeResult) {
            showStringToast("验证码已发送")
            findViewById<RoundTextView>(R.id.btn_get_code).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_countdown).visibility = View.VISIBLE
            startCountdown()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_verification_code

    override fun handleIntent(intent: Intent) {
        phone = intent.getStringExtra("phone")
        key = intent.getStringExtra("key")
        areaCode = intent.getStringExtra("type") ?: "86"
        // Starting here means the resend button stays hidden for the first 60 seconds after the
        // screen opens.
        startCountdown()
    }

    private fun startCountdown() {
        // Cancelling first keeps two timers from both updating the label and toggling visibility
        // when a resend restarts the countdown.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors, so the + 1 makes the label run from 60s down to 1s; for
                // example, 59400 ms left gives 59 + 1 = 60s.
                findViewById<TextView>(R.id.tv_countdown).text = "${millisUntilFinished / 1000 + 1}s"
            }

            override fun onFinish() {
                findViewById<RoundTextView>(R.id.btn_get_code).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_countdown).visibility = View.GONE
            }
        }.start()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_phone).text = "短信验证码已发送至$phone"
        findViewById<VerificationCodeView>(R.id.code_view).setCompleteListener(object :
            VerificationCodeView.InputCompleteListener {
            override fun onInputComplete(result: String) {
                // A null phone or key is sent as an empty string.
                viewModel.bindPhone(phone ?: "", result, key ?: "", areaCode)
            }
        })

        findViewById<RoundTextView>(R.id.btn_get_code).setOnDoubleClickListener {
            // A resend needs the dialog to succeed first, and the ticket and randStr it returns
            // are passed on to sendCode.
            LoginUtils.showCodeVerifyDialog(this, object : CodeVerifyDialog.OnVerifyListener {
                override fun onVerified(ticket: String, randStr: String) {
                    viewModel.sendCode(phone ?: "", 0, areaCode, ticket, randStr)
                }
            })
        }
    }

    override fun loadData() {

    }

    override fun onDestroy() {
        // Stops the ticks so that no callback touches views after the activity is destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    override fun onPause() {
        KeyboardUtils.hideKeyboard(this)
        super.onPause()
    }

    override fun onResume() {
        // The keyboard opens 500 ms after resume, and onPause hides it again.
        ktxRunOnUiDelay(500) {
            KeyboardUtils.showKeyboard(this)
        }
        super.onResume()
    }
}
