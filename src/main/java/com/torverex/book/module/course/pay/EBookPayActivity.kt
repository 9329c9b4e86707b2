/*
 * Shows the book passed in the intent with its title, cover and price, and pays for it through
 * WeChat. Each tap on the pay button checks for the WeChat client, then asks the view model to
 * create an order. The order id from that result feeds a second request, and that request's prepay
 * id is packed into a signed PayReq and sent to WeChat. The steps run strictly in that order, each
 * started from the observer of the one before, and the price is rebound whenever the logged-in
 * user changes.
 */
package com.torverex.book.module.course.pay

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.flyco.roundview.RoundTextView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setGone
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.BookBean
import com.torverex.book.module.mall.pay.BookPayViewModel
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import org.apache.commons.lang3.RandomStringUtils
import org.json.JSONObject

class EBookPayActivity : BaseUiActivity<BookPayViewModel>() {

    companion object {
        /**
         * The bean travels as a Parcelable extra under the key "object", which mBookBean reads
         * back.
         */
        fun start(context: Context, bean: BookBean?) {
            val intent = Intent(context, EBookPayActivity::class.java)
            intent.putExtra("object", bean)
            val startIntent = BaseActivity.wrapIntent(context, intent)
            context.startActivity(startIntent)
        }
    }

    /**
     * Null when the extra is missing, in which case bindViews shows nothing and the pay button
     * does nothing.
     */
    private val mBookBean by lazy { intent.getParcelableExtra<BookBean>("object") }

    override fun getLayoutId() = R.layout.activity_pay

    override fun initView() {
        bindViews()
        findViewById<RoundTextView>(R.id.tv_go_pay).setOnDoubleClickListener {
            val bean = mBookBean ?: return@setOnDoubleClickListener
            val wechat = ShareSDK.getPlatform(Wechat.NAME)
            // Paying goes through the WeChat client, so it must be installed
            wechat.isClientValid { installed ->
                if (installed) {
                    // Starts the chain; the answer arrives in the createEBookPayResult observer
                    // below.
                    viewModel.requestCreateEBookPay(bean.id)
                } else {
                    showStringToast("未安装微信")
                }
            }

        }
    }

    override fun loadData() {
        viewModel.refresh()
    }

    override fun handleIntent(intent: Intent) {

    }

    override fun initObserve() {
        // The shown price depends on LoginUtils.isVip, so a change of user redraws it.
        observeData(LoginUtils.userLiveData) {
            bindViews()
        }

        observeResult(viewModel.createEBookPayResult, block = {
            if (it.data.id == 0L) {
                showStringToast("创建订单错误")
            } else {
                viewModel.requestPayEBook(it.data.id)
            }
        })

        observeResult(viewModel.payEBookResult, block = {
            if (TextUtils.isEmpty(it.data.prepayId)) {
                showStringToast("支付错误")
                return@observeResult
            }
            val req = PayReq()
            req.appId = "YOUR_WECHAT_APP_ID"
            req.partnerId = "YOUR_WECHAT_PARTNER_ID"
            req.prepayId = it.data.prepayId
            req.packageValue = "Sign=WXPay"
            req.nonceStr = RandomStringUtils.randomAlphanumeric(32)
            req.timeStamp = (System.currentTimeMillis() / 1000).toString()
            val extData = JSONObject().apply {
                // Type and server order number ride along in extData.
                put("type", 3)
                put("id", it.data.outOrderNo)
            }
            req.extData = extData.toString()
            // The sign covers the same values that are sent in the request
            val signMap: HashMap<String, Any?> = HashMap()
            signMap["appId"] = "YOUR_WECHAT_APP_ID"
            signMap["partnerId"] = "YOUR_WECHAT_PARTNER_ID"
            signMap["prepayId"] = it.data.prepayId
            signMap["packageValue"] = "Sign=WXPay"
            val nonceStr = req.nonceStr
            signMap["nonceStr"] = nonceStr
            signMap["timeStamp"] = req.timeStamp

            req.sign = RequestUtils.buildRawSign(signMap)
            val api = WXAPIFactory.createWXAPI(this, null)
            api.registerApp("YOUR_WECHAT_APP_ID")
            api.sendReq(req)
        })
    }

    private fun bindViews() {
        mBookBean?.let { bean ->
            findViewById<AppCompatTextView>(R.id.tv_name).text = bean.title
            // VIP users see vipPrice, everyone else promotionPrice; the same amount fills both
            // tv_price and tv_pay.
            findViewById<AppCompatTextView>(R.id.tv_price).text =
                (if (LoginUtils.isVip) bean.vipPrice else bean.promotionPrice).priceWithYen()
            findViewById<AppCompatTextView>(R.id.tv_pay).text =
                (if (LoginUtils.isVip) bean.vipPrice else bean.promotionPrice).priceWithYen()

            val ivTag = findViewById<AppCompatImageView>(R.id.iv_tag)
            ivTag.setGone(true)


            // A null cover URL is passed as an empty string.
            GlideUtils.loadRoundedImage(
                this,
                findViewById(R.id.iv_cover),
                bean.coverUrl ?: "",
                R.drawable.test_book
            )
        }
    }

}
