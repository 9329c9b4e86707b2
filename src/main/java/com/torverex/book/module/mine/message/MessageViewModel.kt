package com.torverex.book.module.mine.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.MessageBean
import com.torverex.book.model.repository.MessageRepository

/**
 * @description: MessageViewModel
 */
class MessageViewModel : BaseListViewModel() {


    /**
     * Each mRefreshLiveData emission fetches from getOffset(). switchMap delivers only the latest
     * request's result.
     */
    val messageList: LiveData<Result<ResultListBean<MessageBean>>> = Transformations.switchMap(mRefreshLiveData) {
        MessageRepository.getMessageList(getOffset())
    }

}
