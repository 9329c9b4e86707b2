/*
 * Binds a phone number to the key received in the intent. The user may pick a region through
 * `AreaCodeActivity`, and the field is validated per region both as text changes and on click. A
 * captcha check through `LoginUtils.showCodeVerifyDialog` must succeed before `sendCode` is
 * called, and a successful `sendCodeResult` opens `VerificationCodeActivity`. The mutable
 * `areaCode` is shared by the watcher, the click check and the result handler, so changing region
 * also clears the input and resets its length limit.
 */
package com.torverex.book.module.user.bindphone

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.KeyboardUtils
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.AreaCodeBean
import com.torverex.book.dialog.CodeVerifyDialog
import com.torverex.book.module.user.UserViewModel
import com.torverex.book.module.user.login.AreaCodeActivity
import com.torverex.book.utils.LoginUtils
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : BaseUiActivity<UserViewModel>() {
    // Comes from the "key" extra, so it is null if the extra is missing, and it is passed on
    // unchanged.
    private var thirdKey: String? = ""
    // Region digits without "+", sent as regionNumber; "86" applies until another region is
    // picked.
    private var areaCode: String = "86"
    // Registered at construction, as the result API requires registration before the activity is
    // started.
    private val areaCodeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onAreaCodeResult)

    override fun handleIntent(intent: Intent) {
        thirdKey = intent.getStringExtra("key")
    }

    override fun getLayoutId(): Int = R.layout.activity_bind_phone

    override fun initView() {
        KeyboardUtils.showKeyboard(this, et_phone)
        tv_area_code.setOnDoubleClickListener {
            areaCodeLauncher.launch(Intent(this, AreaCodeActivity::class.java))
        }
        // Disabled until the text watcher sees a number valid for the current region.
        btn_get_code.isEnabled = false
        btn_get_code.setOnDoubleClickListener {
            val phone = et_phone.text.toString().trim()
            if (TextUtils.isEmpty(phone)) {
                showStringToast("请输入手机号码")
                return@setOnDoubleClickListener
            }
            // The click handler validates again, and only "86", "852", "853" and "886" are
            // checked; any other region passes with any non-empty number.
            when (areaCode) {
                "86" -> if (!PublicUtils.isPhoneNumber(phone)) {
                    showStringToast("手机号码不合法")
                    return@setOnDoubleClickListener
                }
                "852", "853" -> if (phone.length != 8) {
                    showStringToast("手机号码不合法")
                    return@setOnDoubleClickListener
                }
                "886" -> if (phone.length != 10) {
                    showStringToast("手机号码不合法")
                    return@setOnDoubleClickListener
                }
            }
            // The code is sent only after the captcha verifies; contentStatus is always 0 here.
            LoginUtils.showCodeVerifyDialog(this, object : CodeVerifyDialog.OnVerifyListener {
                override fun onVerified(ticket: String, randStr: String) {
                    viewModel.sendCode(phone, 0, areaCode, ticket, randStr)
                }
            })
        }
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // s holds the field's full current text; null is treated as empty.
                val str = s?.toString() ?: ""
                when (areaCode) {
                    "86" -> if (!PublicUtils.isPhoneNumber(str)) {
                        btn_get_code.isEnabled = false
                        btn_get_code.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.black_10))
                        return
                    }
                    "852", "853" -> if (str.length != 8) {
                        btn_get_code.isEnabled = false
                        btn_get_code.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.black_10))
                        return
                    }
                    "886" -> if (str.length != 10) {
                        btn_get_code.isEnabled = false
                        btn_get_code.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.black_10))
                        return
                    }
                }
                // Reached when no region check failed, so for an unlisted region, e.g. "44", even
                // empty text enables the button.
                btn_get_code.isEnabled = true
                btn_get_code.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.black))
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun onAreaCodeResult(result: ActivityResult) {
        // A result without data or without the "object" bean, as when the user backs out, is
        // ignored.
        val data = result.data ?: return
        val bean = data.getParcelableExtra<AreaCodeBean>("object") ?: return
        // Builds the label, e.g. code "852" gives "+852 > ", and compares it with the shown label,
        // so picking the current region again keeps the input.
        val code = "+${bean.code} > "
        if (tv_area_code.text.toString() != code) {
            tv_area_code.text = code
            areaCode = bean.code
            // Clearing the field runs onTextChanged with empty text, which disables the button for
            // "852", "853" and "886".
            et_phone.setText("")
            // Maximum phone number length for the selected region
            val maxLength = when (areaCode) {
                "852", "853" -> 8
                "886" -> 10
                else -> 11
            }
            // Replaces all filters with the new limit, e.g. 10 for "886", and 11 for "86" and for
            // any other region.
            et_phone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
    }

    override fun loadData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the launcher registered in the field initializer.
        areaCodeLauncher.unregister()
    }

    override fun onPause() {
        // Hides the keyboard before the activity loses focus.
        KeyboardUtils.hideKeyboard(this, et_phone)
        super.onPause()
    }

    override fun initObserve() {
        observeResult(viewModel.sendCodeResult) {
            // Passes the field's current, untrimmed text, not the trimmed value sent with the
            // request.
            VerificationCodeActivity.start(this, et_phone.text.toString(), thirdKey, areaCode)
        }
    }

    companion object {
        /**
         * The key is stored under "key", which handleIntent reads back; the intent goes through
         * BaseActivity.wrapIntent before starting.
         */
        fun start(context: Context, thirdKey: String) {
            val intent = Intent(context, BindPhoneActivity::class.java)
            intent.putExtra("key", thirdKey)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
