/*
 * Takes the area picked in SelectedAddressDialog, stores it on the activity's address bean and
 * shows it, joined, in the address field.
 */
package com.torverex.book.module.mine.address

import com.torverex.book.dialog.address.SelectedAddressDialog
import kotlinx.android.synthetic.main.activity_address_create.*

class AreaSelectedListener(private val activity: AddressCreateActivity) : SelectedAddressDialog.ResultListener {
    override fun onAddressSelected(province: String, city: String, area: String) {
        // If address is null, nothing is stored or shown.
        activity.address?.apply {
            this.province = province
            this.city = city
            this.region = area
            activity.et_address.setText("${province}${city}${area}")
        }
    }
}
