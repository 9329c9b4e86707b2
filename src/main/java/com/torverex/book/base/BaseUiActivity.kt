/*
 * Adds a SmallPlayerManager to BaseActivity screens. It is created and attached in onCreate after
 * the base setup and detached in onDestroy. When a subclass overrides usesSmallPlayer to return
 * false, this is skipped and playerManager stays null.
 */
package com.torverex.book.base

import android.os.Bundle
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.BaseViewModel
import com.torverex.book.utils.SmallPlayerManager

abstract class BaseUiActivity<VM: BaseViewModel> : BaseActivity<VM>() {
    protected var playerManager: SmallPlayerManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (usesSmallPlayer()) {
            playerManager = SmallPlayerManager(this)
            playerManager?.attach()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        playerManager?.detach()
    }

    /** 是否启用小窗播放器，默认启用；不需要的页面可覆写返回 false */
    protected open fun usesSmallPlayer(): Boolean = true
}
