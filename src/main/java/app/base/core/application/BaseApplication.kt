/*
 * Stores the application in the static context during onCreate; reading context before that
 * throws, because it is lateinit.
 */
package app.base.core.application

import android.app.Application
import android.content.Context

/**
 * 应用基类，保存全局的 Application Context
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        @JvmStatic
        lateinit var context: Context
    }
}
