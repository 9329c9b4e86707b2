/*
 * Bottom sheet that shares a ShareBean as a web page through ShareSDK, or copies its URL.
 * ShareBuilder holds the bean, and create() passes it to the dialog; initView wires the three
 * options only when a bean is present. shareToPlatform checks connectivity, builds the share
 * parameters, then asks the platform whether its client is valid before sharing. Results arrive
 * later through a listener that only shows toasts.
 */
package com.torverex.book.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.base.core.application.BaseApplication
import app.dialog.DialogConfig
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.NetUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.ShareBean
import java.util.HashMap

class ShareDialog : DefaultDialog {

    private var shareBean: ShareBean? = null

    override fun initView(view: View) {
        super.initView(view)
        // With a null bean no handlers are attached, so tapping the options does nothing.
        shareBean?.let { shareBean ->
            requireView().findViewById<TextView>(R.id.tv_wechat).setOnDoubleClickListener {
                shareToPlatform(Wechat.NAME, shareBean)
            }
            requireView().findViewById<TextView>(R.id.tv_wechat_circle).setOnDoubleClickListener {
                shareToPlatform(WechatMoments.NAME, shareBean)
            }
            requireView().findViewById<TextView>(R.id.tv_copy).setOnDoubleClickListener {
                // The dialog closes after the copy attempt whether it succeeded or failed.
                if (ResourcesUtils.copyToClipboard(shareBean.url.toString())) {
                    showStringToast("复制成功")
                } else {
                    showStringToast("复制失败")
                }
                dismiss()
            }
        }
    }

    constructor()
    constructor(context: Context, config: DialogConfig) : super(context, config)

    fun shareToPlatform(platName: String, shareBean: ShareBean) {
        // Falls back to the application context when dialogContext is null. With no network, the
        // dialog closes without sharing.
        if (!NetUtils.isNetworkConnected(dialogContext ?: BaseApplication.context)) {
            showStringToast("网络未连接，请检查网络设置")
            dismiss()
            return
        }
        val shareParams = Platform.ShareParams().apply {
            title = shareBean.title
            text = shareBean.text
            imageUrl = shareBean.imageUrl
            url = shareBean.url
            // Shares as a web page carrying the bean's title, text, image and url.
            shareType = Platform.SHARE_WEBPAGE
        }
        val platform = ShareSDK.getPlatform(platName)
        // When the client is not valid, only a toast is shown and the dialog stays open. Otherwise
        // the listener is attached before share() so it is in place for the result, and the dialog
        // closes right after the call.
        platform.isClientValid { isValid ->
            if (!isValid) {
                showStringToast("未安装微信")
                return@isClientValid
            }
            platform.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                }

                // Errors are logged with the throwable's message and reported by a toast;
                // completion shows nothing.
                override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                    LogUtils.logInfo("onError ${throwable?.message}")
                    showStringToast("分享失败")
                }

                override fun onCancel(platform: Platform?, i: Int) {
                    showStringToast("分享取消")
                }
            }
            platform.share(shareParams)
            dismiss()
        }
    }

    class ShareBuilder(context: Context) : BaseDialogFragment.Builder<ShareBuilder, ShareDialog>(context, R.layout.dialog_share) {
        private var shareBean: ShareBean? = null
        init {
            setGravity(Gravity.BOTTOM)
        }

        fun setShareBean(shareBean: ShareBean): ShareBuilder {
            this.shareBean = shareBean
            return this
        }

        override fun create(): ShareDialog {
            val dialog = ShareDialog(context, config)
            dialog.shareBean = shareBean
            return dialog
        }
    }
}
