package com.torverex.book

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.DoubleClickHelper
import com.torverex.base.utils.OnDoubleClickListener
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.bean.UserBean
import com.torverex.book.module.user.UserViewModel
import com.torverex.book.utils.LoginUtils
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.awt.image.BufferedImage
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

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

    /**
     * Before each test: the backend as seeded, nobody signed in, and none of the app's statics as
     * an earlier test left them (Robolectric keeps them across test classes): sticky events, the
     * counted screens, the tap guards.
     */
    fun fresh(): BackendServer {
        val server = start()
        server.reset()
        signOut()
        EventBus.getDefault().removeAllStickyEvents()
        ActivityManager.finishAll()
        letTapsThrough()
        return server
    }

    /** The first value the LiveData delivers, idling the main looper while the request runs. */
    fun <T> await(data: LiveData<T>): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        data.observeForever(observer)
        until("a value") { value != null }
        data.removeObserver(observer)
        return value!!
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

    /** The image the stand-in serves at [path], decoded by the JDK (null if it is no image). */
    fun servedImage(path: String): BufferedImage? = ImageIO.read(URL(start().baseUrl() + path))

    fun signOut() {
        LoginUtils.clearUserCache()
    }
}

/** Runs the main looper with the clock. */
fun idle(ms: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/** Runs the main looper with the clock, with short sleeps for the answers from other threads, until [done] holds. */
fun until(what: String = "condition", timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle(20)
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/**
 * A user's taps come more than 500 ms apart: the app's tap guards (shared locks freed by a delayed
 * post, a wall-clock timer or an uptime check) are let go.
 */
private fun letTapsThrough() {
    for (guard in listOf(OnDoubleClickListener::class.java, OnDoubleItemClickListener::class.java)) {
        guard.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }
    (DoubleClickHelper::class.java.getDeclaredField("lastClickTimes").apply { isAccessible = true }
        .get(DoubleClickHelper) as LongArray).fill(Long.MIN_VALUE / 2)
}

/** The WeChat client app installed on the device, where the WeChat SDK and ShareSDK look for it. */
fun installWechat() {
    shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature("00")) })
}

/** The text of the latest toast the app showed. */
fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** A user's tap (or long press), then what it starts runs for 600 ms. */
fun tap(view: View, long: Boolean = false) {
    letTapsThrough()
    if (long) view.performLongClick() else view.performClick()
    idle(600)
}

/** The row at [position] of a list, scrolled to the top. */
fun RecyclerView.row(position: Int): View {
    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    until("row $position") { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}
