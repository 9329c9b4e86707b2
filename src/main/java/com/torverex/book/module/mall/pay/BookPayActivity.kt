/*
 * Shows the amount due for a book order and waits for the user to confirm. If a WeChat client is
 * found, it asks BookPayViewModel for prepay data by order id. The observer turns that result into
 * a signed WeChat PayReq and sends it through the WeChat open API. The extras written by start are
 * read lazily under the same keys. Leaving before paying goes through a confirm dialog that routes
 * to the order list.
 */
package com.torverex.book.module.mall.pay

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.flyco.roundview.RoundTextView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.mine.order.OrderActivity
import com.torverex.book.utils.RequestUtils

import org.apache.commons.lang3.RandomStringUtils
import org.json.JSONObject

import java.util.HashMap

class BookPayActivity : BaseUiActivity<BookPayViewModel>() {

    /**
     * Defaults to -1 when no "id" extra is present.
     */
    private val mId by lazy { intent.getLongExtra("id", -1) }

    private val payAmount by lazy { intent.getDoubleExtra("amount", 0.0) }

    override fun getLayoutId() = R.layout.activity_book_pay

    override fun initView() {
        findViewById<RoundTextView>(R.id.tv_go_pay).setOnDoubleClickListener {
            val platform: Platform = ShareSDK.getPlatform(Wechat.NAME)
            // Payment is only requested when the client check reports true; otherwise a toast is
            // shown and nothing is sent.
            platform.isClientValid { result ->
                if (result) {
                    viewModel.requestPayBook(mId)
                } else {
                    showStringToast("未安装微信")
                }
            }
        }
    }

    override fun loadData() {
    }

    override fun handleIntent(intent: Intent) {
        findViewById<AppCompatTextView>(R.id.tv_pay).text = payAmount.priceWithYen()
    }

    override fun initObserve() {
        observeResult(viewModel.payBookResult) {
            val data = it.data
            // Without a prepayId, no PayReq is built.
            if (TextUtils.isEmpty(data.prepayId)) {
                showStringToast("支付错误")
                return@observeResult
            }
            val req = PayReq()
            req.appId = "YOUR_WECHAT_APP_ID"
            req.partnerId = "YOUR_WECHAT_PARTNER_ID"
            req.prepayId = data.prepayId
            req.packageValue = "Sign=WXPay"
            // The same nonce and timestamp are reused in the sign map below, so the signed fields
            // match the request fields exactly.
            req.nonceStr = RandomStringUtils.randomAlphanumeric(32)
            // Dividing milliseconds by 1000 gives whole seconds, e.g. 1234567 ms becomes "1234".
            val timeStamp = (System.currentTimeMillis() / 1000).toString()
            req.timeStamp = timeStamp

            val jsonObject = JSONObject()
            // Type 2 is the value BookPayDetailActivity defaults to, and
            // BookPayViewModel.queryPayDetail routes it to the book charge query.
            jsonObject.put("type", 2)
            jsonObject.put("id", data.outOrderNo)
            req.extData = jsonObject.toString()

            //生成签名
            val map = HashMap<String, Any?>()
            map["appId"] = "YOUR_WECHAT_APP_ID"
            map["partnerId"] = "YOUR_WECHAT_PARTNER_ID"
            map["prepayId"] = data.prepayId
            map["packageValue"] = "Sign=WXPay"
            val noncestr = req.nonceStr
            map["nonceStr"] = noncestr
            map["timeStamp"] = timeStamp
            // The map holds the six fields also set on req, and the resulting sign is attached to
            // req.
            val sign = RequestUtils.buildRawSign(map)
            req.sign = sign

            // IWXAPI 是第三方app和微信通信的openapi接口
            val iwxapi = WXAPIFactory.createWXAPI(this, null)

            // 将该app注册到微信
            iwxapi.registerApp("YOUR_WECHAT_APP_ID")
            iwxapi.sendReq(req)
        }
    }

    /**
     * A back press only shows the dialog; the activity is closed from the cancel listener, which
     * first opens the order list.
     */
    override fun onBackPressed() {
        DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default)
            .setTitle("您还未支付，是否确认退出？")
            .useDefaults()
            .setOnCancelListener {
                OrderActivity.start(this)
                finish()
            }
            .create().show()
    }

    companion object {

        /**
         * Writes the "id" and "amount" extras that mId and payAmount read.
         */
        fun start(context: Context, id: Long, amount: Double) {
            val intent = Intent(context, BookPayActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("amount", amount)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }


}
