/*
 * Receives WeChat payment results through the WeChat Open SDK and sends successful payments on to
 * the matching detail screen. onCreate makes the window fullscreen, styles the status bar, creates
 * the IWXAPI and passes it the launching intent. The SDK then calls onResp, which reads the
 * extData JSON to choose a screen, shows a toast on error or cancel, and finishes. onDestroy
 * releases the API.
 */
package com.torverex.book.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.module.course.pay.PayDetailActivity
import com.torverex.book.module.mall.pay.BookPayDetailActivity
import com.torverex.book.module.mine.vip.VipActivity
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONObject

/**
 * Passed to createWXAPI when the API instance is built.
 */
private const val APP_ID = "YOUR_WX_APP_ID"

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.logInfo("WXPayEntryActivity onCreate")

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val systemBar = ImmersionBar.with(this)
        systemBar.statusBarDarkFont(true)
        systemBar.fitsSystemWindows(true)
        systemBar.statusBarColor(R.color.white)
        systemBar.init()

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false)
        // Dispatches the intent's request or response to onReq or onResp on this activity.
        wxApi.handleIntent(intent, this)
    }

    override fun onDestroy() {
        // Unregistering and detaching must happen before super.onDestroy while wxApi is
        // initialised.
        wxApi.unregisterApp()
        wxApi.detach()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // The newest intent is stored and handled, then the activity closes without an animation.
        wxApi.handleIntent(getIntent(), this)
        finish()
        this.overridePendingTransition(0, 0)
    }

    override fun onReq(req: BaseReq?) {
        LogUtils.logInfo("onReq is $req")
    }

    override fun onResp(resp: BaseResp) {
        // Responses of any other command type only reach the final finish().
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtils.logInfo("pay finish code is ${resp.errCode}")
            when (resp.errCode) {
                // Error code 0 means success, -1 an error and -2 a user cancel; other codes show
                // nothing.
                0 -> {
                    resp as PayResp
                    // extData must be a JSON object with an integer "type" and a string "id",
                    // otherwise the JSON calls throw.
                    val extData = JSONObject(resp.extData)
                    LogUtils.logInfo("extData is $extData")
                    val type = extData.getInt("type")
                    val id = extData.getString("id")
                    // Type 1 opens the course payment screen, types 2 and 3 the book payment
                    // screen with the type passed along, and type 4 the VIP screen; any other type
                    // opens nothing.
                    when (type) {
                        1 -> PayDetailActivity.start(this, id)
                        2, 3 -> BookPayDetailActivity.start(this, id, type)
                        4 -> VipActivity.start(this, id)
                    }
                }
                -1 -> {
                    showStringToast("支付错误")
                    finish()
                }
                -2 -> {
                    showStringToast("取消支付")
                }
            }
        }
        // Reached after every response, so the activity closes whether or not a screen was
        // started.
        finish()
    }

}
