/*
 * Runs each address request by posting its argument into a trigger LiveData, which
 * Transformations.switchMap turns into the matching UserRepository call. The screens observe the
 * mapped results. switchMap only does work while its result is observed, and each new trigger
 * value switches to a fresh repository LiveData and drops the previous one. Because the triggers
 * use postValue, they can be called from any thread. If two values are posted before the main
 * thread runs, only the last one is delivered.
 */
package com.torverex.book.module.mine.address

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.AddressBean
import com.torverex.book.model.repository.UserRepository

class AddressViewModel : BaseListViewModel() {

    private val createAddressLiveData = MutableLiveData<AddressBean>()
    private val editAddressLiveData = MutableLiveData<AddressBean>()
    private val deleteAddressLiveData = MutableLiveData<Long>()

    private val createResult = Transformations.switchMap(createAddressLiveData) { address ->
        UserRepository.createAddress(address)
    }
    private val editResult = Transformations.switchMap(editAddressLiveData) { address ->
        UserRepository.editAddress(address)
    }

    /**
     * mRefreshLiveData comes from BaseListViewModel. Each value it emits reloads the whole list,
     * and the value itself is ignored.
     */
    private val addressListResult = Transformations.switchMap(mRefreshLiveData) {
        UserRepository.getAddressList()
    }

    private val deleteResult = Transformations.switchMap(deleteAddressLiveData) { id ->
        UserRepository.deleteAddress(id)
    }

    fun createAddress(addressBean: AddressBean) {
        createAddressLiveData.postValue(addressBean)
    }

    fun editAddress(addressBean: AddressBean) {
        editAddressLiveData.postValue(addressBean)
    }

    fun deleteAddress(id: Long) {
        deleteAddressLiveData.postValue(id)
    }

    fun getAddressListResult(): LiveData<Result<ResultListBean<AddressBean>>> = addressListResult

    fun getCreateResult(): LiveData<Result<ResultBean<Any>>> = createResult
    fun getEditResult(): LiveData<Result<ResultBean<Any>>> = editResult

    fun getDeleteResult(): LiveData<Result<ResultBean<Any>>> = deleteResult
}
