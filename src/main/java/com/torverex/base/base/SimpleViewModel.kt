package com.torverex.base.base

/**
 * 简单属性的VM
 */
class SimpleViewModel : BaseListViewModel()
