/*
 * Sets up app-wide services once per process in onCreate, after the base application: the LitePal
 * database, Umeng pre-initialisation, the default TitleBar style, and the interceptor that
 * XXPermissions requests pass through.
 */
package com.torverex.book.base

import app.base.core.application.BaseApplication
import app.theme.ToolbarStyle
import com.hjq.bar.TitleBar
import com.umeng.commonsdk.UMConfigure
import com.hjq.permissions.XXPermissions
import org.litepal.LitePal

class BookApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        LitePal.initialize(this)  // sqlite support

        UMConfigure.preInit(applicationContext, "YOUR_UMENG_APP_KEY", "")  //umeng初始化accout，key

        TitleBar.setDefaultStyle(ToolbarStyle())

        XXPermissions.setInterceptor(PermissionInterceptor())
    }
}
