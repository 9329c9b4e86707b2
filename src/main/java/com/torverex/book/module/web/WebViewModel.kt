/*
 * Has no members of its own and only gives WebActivity its BaseViewModel type.
 */
package com.torverex.book.module.web

import com.torverex.base.base.BaseViewModel

class WebViewModel : BaseViewModel()
