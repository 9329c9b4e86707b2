/*
 * Shows a form for a receiver's name, phone, area and detail address, then saves it through
 * AddressViewModel as a new address or as an edit of an existing one. handleIntent picks the mode
 * from the "object" extra and leaves address non-null, so it must run before initView and submit,
 * which both read that bean. The area goes onto the bean as soon as it is picked in the dialog,
 * through AreaSelectedListener, while the other fields are copied only at submit. The screen
 * closes when either save result arrives.
 */
package com.torverex.book.module.mine.address

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.AddressBean
import com.torverex.book.dialog.address.SelectedAddressDialog
import kotlinx.android.synthetic.main.activity_address_create.*

class AddressCreateActivity : BaseUiActivity<AddressViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_address_create

    // Shared with AreaSelectedListener, which writes province, city and region onto it, so it
    // cannot be private.
    internal var address: AddressBean? = null

    // True only when a bean came in the intent; submit uses it to choose editAddress over
    // createAddress.
    private var isEditMode = false

    companion object {
        /**
         * Passing a bean opens edit mode; with null the extra is left unset, so handleIntent
         * builds a fresh bean.
         */
        fun start(context: Context, bean: AddressBean? = null) {
            val intent = Intent(context, AddressCreateActivity::class.java)
            if (bean != null) intent.putExtra("object", bean)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        address?.apply {
            et_name.setText(name)
            et_phone.setText(phone)
            // The area parts are joined with no separator, the same text AreaSelectedListener
            // writes after a pick.
            et_address.setText("${province}${city}${region}")
            et_detail.setText(detailAddress)
            default_switch.isChecked = defaultStatus == 1
        }

        et_address.setOnDoubleClickListener {
            SelectedAddressDialog.Builder(this)
                .apply {
                    // Preselects the bean's current area; the values are null while none has been
                    // picked.
                    setSelection(address?.province, address?.city, address?.region)
                    setResultListener(AreaSelectedListener(this@AddressCreateActivity))
                }
                .create().show()
        }

        btn_save.setOnDoubleClickListener {
            submit()
        }
    }

    override fun initObserve() {
        // Both successful results close the screen, so a save returns straight to the caller; a
        // failed one leaves the form open.
        observeResult(viewModel.getCreateResult()) {
            showStringToast("创建成功")
            finish()
        }

        observeResult(viewModel.getEditResult()) {
            showStringToast("修改成功")
            finish()
        }
    }

    // The checks run in order and only the first that fails shows its toast. For example, an empty
    // name with a bad phone reports only the name.
    private fun submit() {
        if (et_name.text.isNullOrBlank()) {
            showStringToast(getString(R.string.address_receiver_toast))
        } else if (!PublicUtils.isValidName(et_name.text.toString())) {
            showStringToast(getString(R.string.address_receiver_style_toast))
        } else if (!PublicUtils.isPhoneNumber(et_phone.text.toString())) {
            showStringToast(getString(R.string.address_phone_toast))
        } else if (et_address.text.isNullOrBlank()) {
            showStringToast(getString(R.string.address_location_toast))
        } else if ((et_detail.text?.trim()?.length ?: 0) < 2) {
            showStringToast(getString(R.string.address_detail_toast))
        } else {
            // The area is not copied here because it is already on the bean, so et_address only
            // needs to pass the non-blank check. Name and detail are trimmed; phone is not.
            address?.apply {
                name = et_name.text.toString().trim()
                phone = et_phone.text.toString()
                detailAddress = et_detail.text.toString().trim()
                // Uses the same 1/0 encoding that initView reads back.
                defaultStatus = if (default_switch.isChecked) 1 else 0

                if (isEditMode) {
                    viewModel.editAddress(this)
                } else {
                    viewModel.createAddress(this)
                }
            }
        }
    }

    override fun handleIntent(intent: Intent) {
        address = intent.getParcelableExtra("object")
        isEditMode = address != null
        // Without an incoming bean, a new one is built so submit always has an object to fill.
        if (!isEditMode) address = AddressBean()
    }

    override fun loadData() {
    }
}
