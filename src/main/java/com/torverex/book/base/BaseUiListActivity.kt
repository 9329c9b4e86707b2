/*
 * Gives list screens built on BaseListActivity the same small-player hookup. A SmallPlayerManager
 * is created and attached in onCreate after the base setup and detached in onDestroy. When
 * usesSmallPlayer is overridden to return false, playerManager stays null and both calls do
 * nothing.
 */
package com.torverex.book.base

import android.os.Bundle
import com.torverex.base.base.BaseListActivity
import com.torverex.base.base.BaseListViewModel
import com.torverex.book.utils.SmallPlayerManager

/** [BaseUiActivity] 的列表版本，挂接小窗播放器。 */
abstract class BaseUiListActivity<VM: BaseListViewModel, T> : BaseListActivity<VM, T>() {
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
