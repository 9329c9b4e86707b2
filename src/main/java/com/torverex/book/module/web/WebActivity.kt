/*
 * Opens a web page in a BaseWebActivity screen. The companion launchers put url, title and an
 * optional go_home flag into the intent, pass it through BaseActivity.wrapIntent, and start it.
 * goHome picks the next screen from a stored first_into flag. findViewCached memoizes view lookups
 * in a map that lives as long as the activity.
 */
package com.torverex.book.module.web

import android.content.Context
import android.content.Intent
import android.view.View
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.SpUtils
import com.torverex.book.base.BaseWebActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.splash.GuideActivity

class WebActivity : BaseWebActivity<WebViewModel>() {

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {

        // title defaults to empty, and go_home is not set on this path.
        fun launch(context: Context, url: String, title: String = "") {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }

        fun launchWithHome(context: Context, url: String, title: String, goHome: Boolean) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("go_home", goHome)
            intent.putExtra("title", title)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun goHome() {
        // A stored true opens MainActivity; any other result opens GuideActivity.
        if (SpUtils.getBoolean("first_into")) {
            MainActivity.start(this)
        } else {
            GuideActivity.launch(this)
        }
    }

    // Looks the view up once and keeps it for later calls
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            // Misses are not stored, so an id not found now is looked up again on the next call.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
