/*
 * Concrete paging view model for list screens that need only the inherited page tracking.
 */
package com.torverex.base

class SimpleViewModel : BaseListViewModel()
