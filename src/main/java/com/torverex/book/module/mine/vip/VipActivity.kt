/*
 * Runs the VIP purchase screen: it shows the user's VIP state, lists VIP cards in a three-column
 * grid and pays for the selected card through the WeChat SDK. The confirm button passes the
 * selected card's vipType to goPay, and the returned order is turned into a signed PayReq. When a
 * new intent with a non-empty id arrives, a Timer polls queryCharge for that order until
 * chargeResultLiveData reports; the user is then reloaded, stored and redrawn. startQueryTimer,
 * the charge observer and onDestroy share the timer fields and each cancel them.
 */
package com.torverex.book.module.mine.vip

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import app.server.ApiUrls
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.GridItemDecoration
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.TimeUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.setGone
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlinx.android.synthetic.main.activity_vip.*
import org.apache.commons.lang3.RandomStringUtils
import org.json.JSONObject
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class VipActivity : BaseUiActivity<VipViewModel>() {
    /**
     * These hold the current polling task and its Timer. Both are null when no poll is running,
     * and startQueryTimer replaces them together.
     */
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null

    companion object VipLauncher {
        /**
         * The id is put as an extra even when null; onNewIntent ignores a null or empty id, so
         * only a non-empty one starts polling.
         */
        fun start(context: Context, id: String? = null) {
            Intent(context, VipActivity::class.java).apply {
                putExtra("id", id)
                context.startActivity(BaseActivity.wrapIntent(context, this))
            }
        }
    }

    private val mCardAdapter: VipCardAdapter by lazy {
        VipCardAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    /**
     * Views are set up here rather than in initView, which is empty.
     */
    override fun handleIntent(intent: Intent) {
        updateUserInfo()
        rv_vip.run {
            layoutManager = GridLayoutManager(mActivity, 3)
            addItemDecoration(
                GridItemDecoration(
                    3,
                    ResourcesUtils.getDimenPixelSize(R.dimen.dp_15)
                )
            )
            adapter = mCardAdapter
        }
        mCardAdapter.setOnItemClickListener { _, _, position ->
            mCardAdapter.setSelectedPosition(position)
            // The confirm button goes to full opacity once any card is clicked. goPay runs only
            // when getSelectedItem returns a card.
            btn_define.alpha = 1f
        }
        btn_define.setOnDoubleClickListener {
            mCardAdapter.getSelectedItem()?.let {
                viewModel.goPay(it.vipType)
            }
        }
        tv_protocol.setOnDoubleClickListener {
            WebActivity.launch(this@VipActivity, ApiUrls.vipPolicyUrl, "新英汉App会员服务协议")
        }
    }

    override fun initView() {
    }

    private fun updateUserInfo() {
        LoginUtils.getUserBean()?.let { user ->
            GlideUtils.loadUserAvatar(this@VipActivity, iv_head, user.avatar)
            tv_name.text = user.nickname
            iv_logo.setGone(!user.isVip)
            when (user.isVip) {
                true -> {
                    // A missing end time becomes an empty string. convertDateFormat turns the time
                    // from date-and-time form into date-only form.
                    val endTime = user.vipInfo?.vipEndTime ?: ""
                    val subTime = TimeUtils.convertDateFormat(
                        endTime,
                        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
                    )
                    tv_vip_text.text = "有效期至 $subTime"
                }

                else -> tv_vip_text.text = ResourcesUtils.getStringById(R.string.not_vip)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val id = intent?.getStringExtra("id")
        // TextUtils.isEmpty is true for both null and empty strings, so past this check the !!
        // below cannot throw.
        if (TextUtils.isEmpty(id)) return
        startQueryTimer(id!!)
    }

    private fun startQueryTimer(orderNo: String) {
        viewModel.startLoading()
        // A cancelled TimerTask cannot be scheduled again, and a cancelled Timer takes no new
        // tasks. Both are therefore cancelled and built anew, which also keeps only one poll
        // running.
        timerTask?.run {
            cancel()
            timerTask = null
        }
        // Polls the charge result of the order every second
        timerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, not the UI thread; the first run comes
                // 500 ms after scheduling.
                viewModel.queryCharge(orderNo)
            }
        }
        timer?.cancel()
        timer = Timer()
        timer?.schedule(timerTask, 500, 1000)
    }

    override fun loadData() {
        viewModel.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops polling so queryCharge is not called after the activity is gone.
        timerTask?.cancel()
        timerTask = null
        timer?.cancel()
        timer = null
    }

    override fun initObserve() {
        observeListResult(mCardAdapter, viewModel.vipCardsLiveData)
        observeResult(viewModel.orderLiveData) {
            val result = it.data
            // Without a prepayId no payment request is built or sent.
            if (TextUtils.isEmpty(result.prepayId)) {
                showStringToast("充值错误")
                return@observeResult
            }
            val request = PayReq()
            request.appId = "YOUR_WECHAT_APP_ID"
            request.partnerId = "YOUR_WECHAT_PARTNER_ID"
            request.prepayId = result.prepayId
            request.packageValue = "Sign=WXPay"
            request.nonceStr = RandomStringUtils.randomAlphanumeric(32)
            // This is seconds since the epoch as a string; for example, 12345678 ms gives "12345".
            request.timeStamp = (System.currentTimeMillis() / 1000).toString()
            val extData = JSONObject()
            extData.put("type", 4)
            extData.put("id", result.outOrderNo)
            request.extData = extData.toString()
            // The sign is built from the same six field values that are placed in the request.
            val bodyParams: HashMap<String, Any?> = hashMapOf()
            bodyParams["appId"] = "YOUR_WECHAT_APP_ID"
            bodyParams["partnerId"] = "YOUR_WECHAT_PARTNER_ID"
            bodyParams["prepayId"] = result.prepayId
            bodyParams["packageValue"] = "Sign=WXPay"
            // The signature must cover the same nonce and timestamp that are sent
            bodyParams["nonceStr"] = request.nonceStr
            bodyParams["timeStamp"] = request.timeStamp
            request.sign = RequestUtils.buildRawSign(bodyParams)
            val wxApi = WXAPIFactory.createWXAPI(this@VipActivity, null)
            wxApi.registerApp("YOUR_WECHAT_APP_ID")
            wxApi.sendReq(request)
        }
        // Any reported charge result ends polling and asks for the user again. The success toast
        // waits for userLiveData.
        observeResult(viewModel.chargeResultLiveData) {
            // 更新用户信息
            viewModel.requestUser()
            timerTask?.run {
                cancel()
            }
            timerTask = null
            timer?.cancel()
            timer = null
        }
        observeResult(viewModel.userLiveData) {
            showStringToast("支付成功")
            // Stores the fresh user before updateUserInfo, which reads it back through
            // LoginUtils.getUserBean.
            LoginUtils.setUserBean(it.data)
            viewModel.finishLoading()
            updateUserInfo()
        }
    }
}
