/*
 * Declares a list view model that adds no members to BaseListViewModel.
 */
package com.torverex.book.vm

import com.torverex.base.base.BaseListViewModel

class DownloadVM : BaseListViewModel() {
}
