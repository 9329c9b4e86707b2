/*
 * Implements a login dialog that supports phone number plus SMS code login and third-party login
 * through ShareSDK's QQ, WeChat and Sina Weibo platforms. Clicks start requests on UserViewModel,
 * and the outcomes come back through the results observed in initData, which then save the user,
 * start phone binding or show the activation dialog. The areaCode field links the region picker to
 * the phone length limit, the validation rules and the requests. The dialog hides itself while
 * another screen or the platform's authorization is in front, and onResume shows it again.
 */
package com.torverex.book.module.user.login

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

import app.server.ApiUrls

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import com.torverex.base.dialog.BaseViewModelDialog
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.KeyboardUtils
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.ktxRunOnUiDelay
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.AreaCodeBean
import com.torverex.book.bean.AuthLoginBean
import com.torverex.book.dialog.CodeVerifyDialog
import com.torverex.book.module.user.UserViewModel
import com.torverex.book.module.user.bindphone.BindPhoneActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlinx.android.synthetic.main.fragment_login.*

/**
 * 登录弹窗
 */
class LoginDialogFragment : BaseViewModelDialog<UserViewModel> {

    // Each time startCountDown runs it replaces this timer, cancelling the old one first, so only
    // one timer updates tv_send_code at a time; onDestroy cancels it.
    private var countDownTimer: CountDownTimer? = null
    // onPause sets this flag and onStop clears it, so onResume hides the loading state only after
    // a pause that was not followed by a stop.
    private var wasPaused = false
    // Cleared at the start of each platform login and set in onComplete; it is passed to
    // BindPhoneActivity when the server returns no usable username.
    private var thirdPartyKey = ""
    // Starts as "86" to match the initial "+86 > " label; it selects the length filter, the
    // validation rule and the area code sent with the requests.
    private var areaCode = "86"

    constructor() : super()
    constructor(context: Context) : super(context)

    override val layoutRes: Int get() = R.layout.fragment_login
    override fun getThemeRes(): Int = R.style.dialog_animation

    // Setup is done in initView(view) instead.
    override fun initViews() {
        // empty
    }

    // 区号选择回调
    private val areaCodeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onAreaCodeResult(it) }

    // Reads an AreaCodeBean from the "object" extra, so a result with no data changes nothing. If
    // the same region is picked again, the label comparison skips the reset; otherwise the phone
    // field is cleared and capped, so picking 852 gives "+852 > " and an 8-character limit, and
    // codes not listed fall back to 11.
    private fun onAreaCodeResult(result: ActivityResult) {
        result.data?.getParcelableExtra<AreaCodeBean>("object")?.let {
            val region = "+${it.code} > "
            if (tv_area_code.text.toString() != region) {
                tv_area_code.text = region
                areaCode = it.code
                et_phone.setText("")
                et_phone.filters = arrayOf(
                    InputFilter.LengthFilter(
                        when (areaCode) {
                            "86" -> 11
                            "886" -> 10
                            "852", "853" -> 8
                            else -> 11
                        }
                    )
                )
            }
        }
    }

    // The area code listener is installed before the dialogContext check, so if the context is
    // null only that listener exists and the protocol link is not set up.
    override fun initView(view: View) {
        super.initView(view)
        tv_send_code.isEnabled = true
        tv_area_code.text = "+86 > "
        tv_area_code.setOnDoubleClickListener {
            // Hides the dialog while the picker is open; onResume shows it again after 500 ms.
            setDialogVisible(false)
            areaCodeLauncher.launch(Intent(dialogContext, AreaCodeActivity::class.java))
        }
        dialogContext ?: return
        iv_back.setOnDoubleClickListener {
            dismiss()
        }
        tv_send_code.setOnDoubleClickListener {
            sendSmsCode()
        }
        btn_login.setOnDoubleClickListener {
            // Login stays blocked until the agreement box is checked.
            if (!cb_agree.isChecked) {
                showStringToast(ResourcesUtils.getStringById(R.string.please_agree))
                KeyboardUtils.hideKeyboard(requireActivity())
                return@setOnDoubleClickListener
            }
            verifyAndLogin()
        }
        tv_qq.setOnDoubleClickListener {
            loginWithPlatform(QQ.NAME)
        }
        tv_wechat.setOnDoubleClickListener {
            loginWithPlatform(Wechat.NAME)
        }
        tv_sina.setOnDoubleClickListener {
            loginWithPlatform(SinaWeibo.NAME)
        }
        // Tapping the surrounding container flips the checkbox.
        fl_agree.setOnDoubleClickListener {
            cb_agree.isChecked = !cb_agree.isChecked
        }
        initProtocolLink()
    }

    // Makes the text from character offset 6 to the end a clickable link to the user agreement,
    // drawn in black with no underline. LinkMovementMethod is required so the ClickableSpan
    // receives taps, and the transparent highlight removes the press colour.
    private fun initProtocolLink() {
        val protocol = tv_protocol.text.toString()
        val spannable = SpannableString(protocol)
        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    setDialogVisible(false)
                    WebActivity.launch(dialogContext!!, ApiUrls.userAgreementUrl, "")
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = resources.getColor(R.color.black)
                    ds.isUnderlineText = false
                }
            }, 6, protocol.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_protocol.text = spannable
        tv_protocol.highlightColor = resources.getColor(android.R.color.transparent)
        tv_protocol.movementMethod = LinkMovementMethod.getInstance()
    }

    // Checks the number against the rule for the current area code; codes other than 86, 852, 853
    // and 886 pass without a check. An empty SMS code stops the login before any request is made.
    private fun verifyAndLogin() {
        val phone = et_phone.text.toString()
        when (areaCode) {
            "86" -> if (!PublicUtils.isPhoneNumber(phone)) {
                showStringToast("手机号码不合法")
                return
            }
            "852", "853" -> if (phone.length != 8) {
                showStringToast("手机号码不合法")
                return
            }
            "886" -> if (phone.length != 10) {
                showStringToast("手机号码不合法")
                return
            }
        }
        if (TextUtils.isEmpty(et_code.text.toString())) {
            showStringToast("")
            return
        }
        viewModel.phoneLogin(et_phone.text.toString(), et_code.text.toString(), areaCode)
    }

    // Needs the agreement box checked, then hides the dialog before checking whether the platform
    // client is usable. If it is not, the dialog is shown again with a toast.
    private fun loginWithPlatform(type: String) {
        if (!cb_agree.isChecked) {
            showStringToast(ResourcesUtils.getStringById(R.string.please_agree))
            KeyboardUtils.hideKeyboard(requireActivity())
            return
        }
        thirdPartyKey = ""
        setDialogVisible(false)
        val plat: Platform = ShareSDK.getPlatform(type)
        plat.isClientValid {
            if (!it) {
                setDialogVisible(true)
                when (type) {
                    QQ.NAME -> {
                        showStringToast("")
                    }
                    Wechat.NAME -> {
                        showStringToast("")
                    }
                    SinaWeibo.NAME -> {
                        showStringToast("")
                    }
                }
            } else {
                // removeAccount(true) drops any cached authorization before the new one.
                // showUser(null) starts the authorization and user-info request, whose outcome
                // arrives in the listener.
                viewModel.startLoading()
                plat.removeAccount(true)
                plat.SSOSetting(false)
                plat.platformActionListener = object : PlatformActionListener {
                    override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                        viewModel.startLoading()
                        // Only the user-info action leads to a login request; other actions leave
                        // the loading state running.
                        if (action != Platform.ACTION_USER_INFOR) {
                            return
                        }
                        platform?.db?.let {
                            // Parses the platform's exported account data into AuthLoginBean.
                            val data = GsonUtils.fromJson(
                                it.exportData(),
                                AuthLoginBean::class.java
                            )
                            val params = HashMap<String, Any>()
                            params["phoneType"] = "Android"
                            params["clientId"] = LoginUtils.getClientId()
                            params["nickName"] = data.nickname
                            params["avatarUrl"] = data.icon
                            params["gender"] = data.gender

                            // Tags the request with source 1, 2 or 3 for WeChat, QQ or Weibo. The
                            // third-party key is unionid for WeChat and QQ and userID for Weibo,
                            // and that same value is kept in thirdPartyKey. Only WeChat sends
                            // location fields.
                            when (type) {
                                Wechat.NAME -> {
                                    params["source"] = 1
                                    thirdPartyKey = data.unionid
                                    params["thirdKey"] = data.unionid

                                    params["city"] = data.city //城市
                                    params["country"] = data.country //国家
                                    params["province"] = data.province //省市
                                }
                                QQ.NAME -> {
                                    params["source"] = 2
                                    thirdPartyKey = data.unionid
                                    params["thirdKey"] = data.unionid
                                }
                                SinaWeibo.NAME -> {
                                    params["source"] = 3
                                    thirdPartyKey = data.userID
                                    params["thirdKey"] = data.userID
                                }
                            }
                            RequestUtils.addCommonParams(params)
                            viewModel.thirdLogin(params)
                        }
                    }

                    // On error and on cancel the loading state ends, but the dialog is not shown
                    // again here; onResume does that.
                    override fun onError(platform: Platform?, action: Int, res: Throwable?) {
                        showStringToast("")
                        LogUtils.logInfo("error is " + res?.message)
                        viewModel.finishLoading()
                    }

                    override fun onCancel(platform: Platform?, action: Int) {
                        LogUtils.logInfo("onCancel")
                        viewModel.finishLoading()
                    }
                }
                plat.showUser(null)

            }
        }
    }

    // Unlike verifyAndLogin, this trims the number and rejects an empty one. It applies the same
    // area code rules, and sends the code request with type 3 only after CodeVerifyDialog reports
    // success with its ticket and random string.
    private fun sendSmsCode() {
        val phone = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            showStringToast("请输入手机号码")
            return
        }
        when (areaCode) {
            "86" -> if (!PublicUtils.isPhoneNumber(phone)) {
                showStringToast("手机号码不合法")
                return
            }
            "852", "853" -> if (phone.length != 8) {
                showStringToast("手机号码不合法")
                return
            }
            "886" -> if (phone.length != 10) {
                showStringToast("手机号码不合法")
                return
            }
        }
        LoginUtils.showCodeVerifyDialog(context, object : CodeVerifyDialog.OnVerifyListener {
            override fun onVerified(ticket: String, randStr: String) {
                viewModel.sendCode(phone, 3, areaCode, ticket, randStr)
            }
        })
    }

    // Runs 60,000 ms in 1,000 ms ticks and shows the remaining seconds plus one, so 59,400 ms left
    // shows 60. onFinish enables the send button again.
    private fun startCountDown() {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(1 * 60 * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_send_code.text = "${millisUntilFinished / 1000 + 1}"
            }

            override fun onFinish() {
                tv_send_code.text = ""
                tv_send_code.isEnabled = true
            }
        }
        countDownTimer?.start()
    }

    // Cancels the timer so that no tick updates views after destruction, and unregisters the area
    // code launcher.
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        areaCodeLauncher.unregister()
        super.onDestroy()
    }

    override fun onPause() {
        wasPaused = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (wasPaused) {
            hideLoading()
        }
        // Shows the dialog again 500 ms after returning from the area code picker, the agreement
        // page or platform authorization.
        ktxRunOnUiDelay(500L) {
            setDialogVisible(true)
        }
    }

    override fun onStop() {
        wasPaused = false
        super.onStop()
    }

    override fun initData() {
        // A null result is ignored. A username that is not null and not "0" means the account
        // exists, so the user is fetched. Otherwise the loading state ends and phone binding opens
        // with the stored thirdPartyKey.
        observeResult(viewModel.thirdLoginResult) {
            val loginBean = it?.data
            if (loginBean != null) {
                if (loginBean.username != null && loginBean.username != "0") {
                    viewModel.fetchUser(loginBean.username)
                } else {
                    viewModel.finishLoading()
                    BindPhoneActivity.start(dialogContext!!, thirdPartyKey)
                    dismiss()
                }
            }
        }
        // Handles the fetched user exactly as a phone login is handled. An activated value of 0
        // shows the activation dialog and keeps this dialog open; any other value saves the user
        // and dismisses.
        observeResult(viewModel.userResult) {
            val user = it?.data
            if (user != null) {
                if (user.activated == 0) {
                    LoginUtils.showActivatedDialog(dialogContext!!)
                } else {
                    LoginUtils.setUserBean(user)
                    showStringToast("")
                    dismiss()
                }
            }
        }
        // Only a successful send disables the button and starts the 60-second countdown.
        observeResult(viewModel.sendCodeResult) {
            showStringToast("验证码发送成功")
            tv_send_code.isEnabled = false
            startCountDown()
        }
        // Same handling as userResult: an activated value of 0 keeps the dialog open with the
        // activation prompt, and any other value saves the user and closes it.
        observeResult(viewModel.phoneLoginResult) {
            val user = it?.data
            if (user != null) {
                if (user.activated == 0) {
                    LoginUtils.showActivatedDialog(dialogContext!!)
                } else {
                    LoginUtils.setUserBean(user)
                    showStringToast("")
                    dismiss()
                }
            }
        }
    }
}
