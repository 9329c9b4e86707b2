/*
 * Shows a course's name, price and cover, then pays for it through WeChat in two server steps
 * followed by a hand-off to the WeChat app. Pressing the pay button checks that the WeChat client
 * is installed and asks the view model to create an order. The createOrderResult observer then
 * requests a charge for the returned order id. The chargeResult observer builds a signed PayReq
 * from the prepay id and sends it. The shown price, the order amount and the charge amount each
 * choose vipPrice or newPrice from LoginUtils.isVip at the moment they are read.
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
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.CourseBean
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils

import org.apache.commons.lang3.RandomStringUtils
import org.json.JSONObject

class CoursePayActivity : BaseUiActivity<CoursePayViewModel>() {

    /**
     * Null when the launching intent carried no course. Every use goes through let, so in that
     * case the screen stays empty and the pay button does nothing.
     */
    private var course: CourseBean? = null

    override fun handleIntent(intent: Intent) {
        course = intent.getParcelableExtra("object")
    }

    override fun initView() {
        refreshView()
        // The order is only created when the isClientValid callback reports the client as
        // installed. Otherwise a toast is shown.
        findViewById<RoundTextView>(R.id.tv_go_pay).setOnDoubleClickListener {
            course?.let { bean ->
                ShareSDK.getPlatform(Wechat.NAME).isClientValid { installed ->
                    if (installed) {
                        viewModel.prePay(bean.id, if (LoginUtils.isVip) bean.vipPrice else bean.newPrice, bean.name)
                    } else {
                        showStringToast("未安装微信")
                    }
                }
            }
        }
    }

    override fun initObserve() {
        // Redraws the screen when the user changes, because VIP status decides which price is
        // displayed.
        observeData(LoginUtils.userLiveData) {
            refreshView()
        }
        observeResult(viewModel.createOrderResult) {
            val data = it.data
            // An orderId of 0 counts as a failed create, so no charge is requested.
            if (data.orderId == 0L) {
                showStringToast("创建订单错误")
                return@observeResult
            }
            // The charge amount is derived again from the course and the current VIP status, in
            // the same way as the amount passed to prePay.
            course?.let { course ->
                viewModel.requestWxPay(data.orderId, if (LoginUtils.isVip) course.vipPrice else course.newPrice)
            }
        }
        observeResult(viewModel.chargeResult) {
            val data = it.data
            if (TextUtils.isEmpty(data.prepayId)) {
                showStringToast("充值错误")
                return@observeResult
            }
            val req = PayReq()
            req.appId = "YOUR_WECHAT_APP_ID"
            req.partnerId = "YOUR_WECHAT_PARTNER_ID"
            req.prepayId = data.prepayId
            req.packageValue = "Sign=WXPay"
            // A new nonce and timestamp are made for every request. The timestamp is in Unix
            // seconds, for example 1700000000123 ms becomes "1700000000".
            req.nonceStr = RandomStringUtils.randomAlphanumeric(32)
            req.timeStamp = (System.currentTimeMillis() / 1000L).toString()
            val extData: JSONObject = JSONObject()
            // extData is sent with the request as a JSON string holding type 1 and the charge log
            // id as text.
            extData.put("type", 1)
            extData.put("id", data.chargeLogId.toString())
            req.extData = extData.toString()
            // The signature covers the same values that are sent in the request
            val params = HashMap<String, Any>()
            params["appId"] = "YOUR_WECHAT_APP_ID"
            params["partnerId"] = "YOUR_WECHAT_PARTNER_ID"
            params["prepayId"] = data.prepayId
            params["packageValue"] = req.packageValue
            params["nonceStr"] = req.nonceStr
            params["timeStamp"] = req.timeStamp
            req.sign = RequestUtils.buildSign(params)
            // A WeChat API object is created and registered on every charge result. sendReq then
            // passes the signed request to the WeChat app.
            val api = WXAPIFactory.createWXAPI(this, null)
            api.registerApp("YOUR_WECHAT_APP_ID")
            api.sendReq(req)
        }
    }

    override fun loadData() {
        viewModel.refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    fun refreshView() {
        course?.let {
            findViewById<AppCompatTextView>(R.id.tv_name).text = it.name
            // Both price views show the same value, chosen by VIP status and formatted by
            // priceWithYen.
            findViewById<AppCompatTextView>(R.id.tv_price).text = (if (LoginUtils.isVip) it.vipPrice else it.newPrice).priceWithYen()
            findViewById<AppCompatTextView>(R.id.tv_pay).text = (if (LoginUtils.isVip) it.vipPrice else it.newPrice).priceWithYen()
            findViewById<AppCompatImageView>(R.id.iv_tag).setImageResource(if (it.isAudio) R.drawable.tag_audio else R.drawable.tag_video)
            // A null thumbnail is passed as an empty string, with test_course given as the
            // fallback image.
            GlideUtils.loadRoundedImage(this, findViewById(R.id.iv_cover), it.thumbnail ?: "", R.drawable.test_course)
        }
    }

    companion object {

        /**
         * The course is stored under "object", the key that handleIntent reads. A null bean opens
         * a screen with nothing to pay for.
         */
        fun start(context: Context, bean: CourseBean?) {
            val intent = Intent(context, CoursePayActivity::class.java)
            intent.putExtra("object", bean)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
