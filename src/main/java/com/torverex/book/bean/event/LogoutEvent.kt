package com.torverex.book.bean.event

/**
 * 退出登陆的事件总线
 */
class LogoutEvent {
}
