package com.torverex.book

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.robolectric.RuntimeEnvironment
import com.torverex.book.bean.UserBean
import com.torverex.book.module.user.UserViewModel
import com.torverex.book.utils.LoginUtils
import org.litepal.LitePal
import org.robolectric.Shadows.shadowOf
import server.BackendServer

/**
 * The backend stand-in for the tests: started once per test JVM; BackendServer.start() sets
 * api.host, so call start() before anything touches ApiUrls.
 */
object TestBackend {

    fun start(): BackendServer {
        val server = BackendServer.start()
        // What the application does at start for the download store.
        LitePal.initialize(RuntimeEnvironment.getApplication())
        return server
    }

    /** The first value the LiveData delivers, idling the main looper while the request runs. */
    fun <T> await(data: LiveData<T>): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        data.observeForever(observer)
        val end = System.currentTimeMillis() + 15_000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        data.removeObserver(observer)
        return value ?: throw AssertionError("no value within 15 s")
    }

    /** The app's phone sign-in: send code, then log in with it; the user is stored as the app does. */
    fun signIn(phone: String): UserBean {
        val server = start()
        val vm = UserViewModel()
        vm.sendCode(phone, 1, "86", "ticket", "randstr")
        await(vm.sendCodeResult).getOrThrow()
        vm.phoneLogin(phone, server.lastCode(phone)!!, "86")
        val user = await(vm.phoneLoginResult).getOrThrow().data
        LoginUtils.setUserBean(user)
        return user
    }

    fun signOut() {
        LoginUtils.clearUserCache()
    }
}
