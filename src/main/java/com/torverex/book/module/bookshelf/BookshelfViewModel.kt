/*
 * Empty view model; BookshelfFragment uses it only as its BaseFragment type argument.
 */
package com.torverex.book.module.bookshelf

import com.torverex.base.base.BaseViewModel

class BookshelfViewModel : BaseViewModel()
