/*
 * Declares this screen's view model, adding nothing to BaseListViewModel.
 */
package com.torverex.book.module.course.player.audio

import com.torverex.base.base.BaseListViewModel

class AudioCoursePlayViewModel : BaseListViewModel() {

}
