/*
 * Shows the signed-in user's phone, WeChat state, avatar, nickname and city, and lets each be
 * changed. Every edit starts from a row tap. The avatar path runs a permission request, then a
 * source dialog, then the picture selector, and ends in viewModel.setHeadPath. WeChat binding runs
 * ShareSDK authorization and hands the unionid to setBindWechatKey. The user-info, avatar,
 * nickname and location results, and activity results with request code 100 or 101, all pass
 * through viewModel.saveUser. That call feeds userLiveData, the one observer that redraws avatar,
 * nickname and city.
 */
package com.torverex.book.module.mine.edit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.GlideEngine
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.UriUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.AuthLoginBean
import com.torverex.book.bean.UserBean
import com.torverex.book.dialog.SelectedImgDialog
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils
import de.hdodenhof.circleimageview.CircleImageView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.util.HashMap

class EditAccountActivity : BaseUiActivity<EditAccountViewModel>() {

    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, EditAccountActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun handleIntent(intent: Intent) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_account
    }

    /**
     * Only the phone and WeChat label are filled here, and only when a stored user exists; avatar,
     * nickname and city wait for userLiveData.
     */
    override fun initView() {
        val userBean = LoginUtils.getUserBean()
        if (userBean != null) {
            findViewById<TextView>(R.id.tv_phone).text = userBean.mobile
            findViewById<TextView>(R.id.tv_wechat_name).text = if (userBean.isBindWechat) "已绑定" else "未绑定"
        }

        findViewById<LinearLayout>(R.id.ll_bind_wechat).setOnDoubleClickListener {
            // The stored user is read again at tap time; `!= false` stops both a bound user and a
            // missing user, so binding starts only when a stored user reports isBindWechat false.
            if (LoginUtils.getUserBean()?.isBindWechat != false) {
                return@setOnDoubleClickListener
            }
            bindWechat()
        }

        // 头像
        with(findViewById<LinearLayout>(R.id.ll_head)) {
            setOnDoubleClickListener {
                // Camera and MANAGE_EXTERNAL_STORAGE are requested together; the source dialog
                // opens from onGranted, while onDenied only shows a toast.
                with(XXPermissions.with(this@EditAccountActivity)) {
                    permission("android.permission.CAMERA")
                    permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    request(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String>, forever: Boolean) {
                            showImageSourceDialog()
                        }

                        override fun onDenied(permissions: List<String>, forever: Boolean) {
                            showStringToast("请开启相机和存储权限")
                        }
                    })
                }
            }
        }

        // 用户昵称
        with(findViewById<LinearLayout>(R.id.ll_nickname)) {
            setOnDoubleClickListener {
                // The nickname is edited in a separate activity; this screen changes nothing
                // itself.
                ChangeNicknameActivity.launch(this@EditAccountActivity)
            }
        }

        // 用户地区
        with(findViewById<LinearLayout>(R.id.ll_location)) {
            setOnDoubleClickListener {
                ChangeLocationActivity.launch(this@EditAccountActivity)
            }
        }
    }

    /**
     * Each result below with a user in it is routed to saveUser, so the stored user and the views
     * update through one path.
     */
    override fun initObserve() {
        // on failure fall back to the locally stored user
        observeResult(viewModel.userInfoLiveData, {
            viewModel.saveUser(LoginUtils.getUserBean())
        }) {
            // On success the server copy replaces the local one.
            viewModel.saveUser(it.data)
        }
        observeResult(viewModel.headResult) {
            viewModel.saveUser(it.data)
        }
        observeResult(viewModel.nicknameResult) {
            viewModel.saveUser(it.data)
        }
        observeResult(viewModel.locationResult) {
            viewModel.saveUser(it.data)
        }
        // userLiveData is set only by saveUser, so this is where avatar, nickname and city are
        // drawn; a null value leaves the views unchanged.
        observeData(viewModel.userLiveData) {
            if (it != null) {
                GlideUtils.loadUserAvatar(this@EditAccountActivity, findViewById<CircleImageView>(R.id.iv_head), it.avatar)
                findViewById<TextView>(R.id.tv_nickname).text = it.nickname
                findViewById<TextView>(R.id.tv_location).text = it.city
            }
        }
        observeResult(viewModel.bindWechatResult) {
            // Only the label changes; no user is passed to saveUser here.
            findViewById<TextView>(R.id.tv_wechat_name).text = "已绑定"
        }
    }

    override fun loadData() {
    }

    /**
     * The flow is: check the WeChat client, clear the old account, attach a listener, then
     * showUser(null) asks for user info. On ACTION_USER_INFOR the platform db is exported as JSON,
     * parsed into AuthLoginBean, and its unionid is sent to the ViewModel, which starts loading.
     */
    private fun bindWechat() {
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        wechat.isClientValid {
            if (!wechat.isClientValid) {
                showStringToast("未安装微信")
                return@isClientValid
            }
            // Clears any stored WeChat account before this authorization.
            wechat.removeAccount(true)
            wechat.SSOSetting(false)
            wechat.platformActionListener = object : PlatformActionListener {

                override fun onComplete(plat: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                    // Only the user-info action is handled; other completed actions do nothing.
                    when (i) {
                        Platform.ACTION_USER_INFOR -> {
                            plat?.db?.let {
                                val wechatData = it.exportData()
                                val data = GsonUtils.fromJson(wechatData, AuthLoginBean::class.java)
                                viewModel.setBindWechatKey(data.unionid)
                            }
                        }
                    }
                }

                override fun onError(plat: Platform?, i: Int, throwable: Throwable?) {
                    showStringToast("授权失败")
                    LogUtils.logInfo("error is ${throwable?.message}")
                    // Ends any loading state so the screen is not left blocked after a failed
                    // authorization.
                    viewModel.finishLoading()
                }

                override fun onCancel(plat: Platform?, i: Int) {
                    LogUtils.logInfo("onCancel")
                    viewModel.finishLoading()
                }
            }
            wechat.showUser(null)
        }
    }

    /**
     * The third parameter is the result Intent, despite its name. With request code 100 or 101 and
     * RESULT_OK, its "object" extra is cast to UserBean and saved.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, userBean: Intent?) {
        super.onActivityResult(requestCode, resultCode, userBean)
        if ((requestCode == 100 || requestCode == 101) && resultCode == RESULT_OK) {
            val user = userBean?.getParcelableExtra("object") as UserBean?
            viewModel.saveUser(user)
        }
    }

    /**
     * The dialog routes the user's choice to openGallery or openCamera.
     */
    private fun showImageSourceDialog() {
        // 创建链式调用 Builder 对象
        val builder = SelectedImgDialog.SelectedImgBuilder(this)
        builder.setOnSelectedListener(object : SelectedImgDialog.PhotoSourceListener {
            override fun onAlbum() {
                openGallery()
            }

            override fun onTakePhoto() {
                openCamera()
            }
        })
        builder.create().show()
    }

    /**
     * Picks one image with no in-gallery camera button, free-style cropping, and compression
     * governed by the library's threshold of 100.
     */
    private fun openGallery() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .theme(R.style.picture_white_style)
            .isCamera(false)
            .isCompress(true)
            .minimumCompressSize(100)
            .isEnableCrop(true)
            .freeStyleCropEnabled(true)
            .isAndroidQTransform(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // Takes the first item, or null when the list is null or empty; null shows a
                    // toast and stops.
                    val medias = result?.run { if (isNotEmpty()) get(0) else null }
                    if (medias == null) {
                        showStringToast("图片错误")
                        return
                    }
                    val path: String
                    // When isAndroidQ is true, the stored path is parsed as a Uri and resolved
                    // through UriUtils; otherwise it is used as is.
                    if (PublicUtils.isAndroidQ()) {
                        val uri = Uri.parse(medias.path)
                        path = UriUtils.getPathFromUri(uri)
                    } else {
                        path = medias.path
                    }
                    // This starts loading and triggers the avatar upload switchMap in the
                    // ViewModel.
                    viewModel.setHeadPath(path)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Same as openGallery, but it shoots one photo with the camera and offers no cropping.
     */
    private fun openCamera() {
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCompress(true)
            .minimumCompressSize(100)
            .isAndroidQTransform(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // This uses the same first-item-or-null rule as openGallery.
                    val medias: LocalMedia? = result?.run { if (isNotEmpty()) get(0) else null }
                    if (medias == null) {
                        showStringToast("图片错误")
                        return
                    }
                    val path: String
                    if (PublicUtils.isAndroidQ()) {
                        path = UriUtils.getPathFromUri(Uri.parse(medias.path))
                    } else {
                        path = medias.path
                    }
                    // Hands the resolved path to the ViewModel exactly as openGallery does.
                    viewModel.setHeadPath(path)
                }

                override fun onCancel() {
                }
            })
    }
}
