/*
 * Binds each cart row: cover image, name, price chosen by VIP status, quantity, and a checkbox
 * that writes CartBean.checked and notifies the listener. In edit mode it hides the add, reduce
 * and quantity views, and a mode change rebinds every row.
 */
package com.torverex.book.module.mall.cart

import android.content.Context
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.priceWithYen
import com.torverex.book.R
import com.torverex.book.bean.CartBean
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils

class CartAdapter(private val mContext: Context,private val onItemCheckedListener: OnItemCheckedListener) : BaseQuickAdapter<CartBean, BaseViewHolder>(R.layout.item_cart_list) {

    init {
        // Clicks on these views go to the activity's item child click handler.
        this.addChildClickViewIds(R.id.tv_add, R.id.tv_reduce,R.id.tv_quantity)
    }
    private var editMode = false

    override fun convert(holder: BaseViewHolder, item: CartBean) {
        //读取商品图片
        GlideUtils.loadPlainImage(mContext,holder.getView(R.id.iv_goods), item.coverUrl,R.drawable.test_book)
        val checkBox = holder.getView<CheckBox>(R.id.cb_selected)
        // The listener is attached before the stored state is applied, so a recycled checkbox
        // whose state differs reports the item's own checked value back to the listener.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            item.checked = isChecked
            onItemCheckedListener.onChecked(isChecked,item)
        }
        checkBox.isChecked = item.checked
        holder.setText(R.id.tv_name, item.bookName)
            .setText(R.id.tv_price, (if (LoginUtils.isVip) item.vipPrice else item.promotionPrice).priceWithYen())
            .setText(R.id.tv_quantity, item.quantity.toString())
        // In edit mode the add, reduce and quantity views are hidden.
        holder.setGone(R.id.tv_add,editMode)
            .setGone(R.id.tv_reduce,editMode)
            .setGone(R.id.tv_quantity,editMode)
    }
    fun setEditMode(edit: Boolean){
        this.editMode = edit
        // Rebinds all rows so the edit-mode visibility takes effect at once.
        notifyDataSetChanged()
    }

    interface OnItemCheckedListener {
        fun onChecked(isChecked: Boolean,item: CartBean)
    }
}
