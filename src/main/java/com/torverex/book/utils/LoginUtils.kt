/*
 * Keeps the signed-in user as JSON in shared preferences and exposes it through getters and
 * userLiveData. setUserBean saves or clears the user; on a save it also switches push on, resets
 * download data for the new id and posts to userLiveData. logout removes the stored user and
 * history, switches push off, stops the audio service, clears download data and posts a
 * LogoutEvent. Every getter reads and parses the stored JSON again, so values follow the latest
 * save with no in-memory copy.
 */
package com.torverex.book.utils

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.download.DownloadManager
import app.base.core.application.BaseApplication
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.SpUtils
import com.torverex.book.R
import com.torverex.book.bean.UserBean
import com.torverex.book.bean.event.LogoutEvent
import com.torverex.book.dialog.CodeVerifyDialog
import com.torverex.book.module.user.login.LoginDialogFragment
import com.torverex.book.service.AudioPlayService
import com.igexin.sdk.PushManager
import org.greenrobot.eventbus.EventBus

object LoginUtils {

    fun getClientId(): String = SpUtils.getString(Constant.Cache.CLIENT_ID)

    fun setClientId(id: String) = SpUtils.putString(Constant.Cache.CLIENT_ID, id)

    /**
     * An empty or missing entry means nobody is signed in and yields null.
     */
    fun getUserBean(): UserBean? {
        val userJson = SpUtils.getString(Constant.Cache.USER_BEAN)
        if (!TextUtils.isEmpty(userJson)) {
            return GsonUtils.fromJson(userJson, UserBean::class.java)
        }
        return null
    }

    fun setUserBean(value: UserBean?) {
        // Null stores an empty string rather than removing the key; getUserBean treats both the
        // same way.
        value ?: run {
            SpUtils.putString(Constant.Cache.USER_BEAN, "")
            userLiveData.postValue(null)
            return
        }
        // Saving a user equal to the stored one does nothing, so push, downloads and observers are
        // left untouched.
        if (value == getUserBean()) {
            return
        }
        PushManager.getInstance().turnOnPush(BaseApplication.context)
        // The JSON is saved before posting, so an observer that calls getUserBean reads the new
        // user.
        SpUtils.putString(Constant.Cache.USER_BEAN, GsonUtils.toJson(value))
        DownloadManager.getInstance().clearUserData(value.id.toString())
        userLiveData.postValue(value)
    }

    // Built with its first value: setValue would throw when LoginUtils is first touched off the
    // main thread (a request running on the IO dispatcher).
    val userLiveData: MutableLiveData<UserBean?> = MutableLiveData(getUserBean())

    fun clearUserCache() {
        SpUtils.remove(Constant.Cache.USER_BEAN)
        SpUtils.remove(Constant.Cache.BOOK_HISTORY)
    }

    fun logout() {
        clearUserCache()
        PushManager.getInstance().turnOffPush(BaseApplication.context)
        AudioPlayService.instance?.stopService()
        DownloadManager.getInstance().clearUserData("")
        EventBus.getDefault().post(LogoutEvent())
    }

    fun showActivatedDialog(context: Context) {
        val builder = DefaultDialog.DefaultDialogBuilder(context, R.layout.dialog_only_define)
        builder.useDefaults()
        builder.setTitle(ResourcesUtils.getStringById(R.string.user_activated))
        // Cancelling the dialog signs the user out before dismissing it.
        builder.setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
            override fun onClick(dialog: BaseDialogFragment) {
                logout()
                dialog.dismiss()
            }
        })
        builder.create().show()
    }

    fun isLoggedIn(): Boolean = getUserBean() != null

    val nickname: String
        get() = getUserBean()?.nickname ?: ""

    /**
     * With no stored user the id is 0.
     */
    fun getUserId(): Long = getUserBean()?.id ?: 0

    fun getUsername(): String = getUserBean()?.username ?: ""

    val city: String
        get() = getUserBean()?.city ?: ""

    val isVip: Boolean
        get() = getUserBean()?.isVip ?: false

    fun setDebugEnabled(enable: Boolean) {
    }

    fun showLoginDialog(context: Context) {
        LoginDialogFragment(context).show()
    }

    fun showCodeVerifyDialog(context: Context?, listener: CodeVerifyDialog.OnVerifyListener) {
        // A null context shows nothing.
        context?.let {
            CodeVerifyDialog.Builder(context).apply {
                setListener(listener)
            }.create().show()
        }
    }

}
