/*
 * Binds each CourseBean to a row: rounded thumbnail, name with an optional keyword highlight,
 * price, audio or video tag, and a status overlay. Price and status views are looked up with
 * getViewOrNull, so layouts passed as layoutId may leave them out. setKeyword only stores the
 * text; rows show the new highlight when they are next bound.
 */
package com.torverex.book.module.course

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setGone
import com.torverex.book.R
import com.torverex.book.bean.CourseBean
import com.torverex.book.utils.GlideUtils

class CourseListAdapter constructor(
    private val mContext: Context,
    private val matchField: String?,
    layoutId: Int
) : BaseQuickAdapter<CourseBean, BaseViewHolder>(layoutId) {

    private var keyword: String = ""

    fun setKeyword(searchKey: String?) {
        keyword = searchKey ?: ""
    }

    override fun convert(holder: BaseViewHolder, item: CourseBean) {
        GlideUtils.loadRoundedCorners(mContext, holder.getView(R.id.iv_course), item.thumbnail, R.drawable.test_course, 5)
        holder.setText(R.id.tv_name, item.name)
        // The plain name set just above resets any span left on a recycled row. Highlighting
        // applies only when matchField is "name" and covers the first case-sensitive match: name
        // "Kotlin Basics" with keyword "Basics" gives index 7 and colours 7 to 13.
        if (matchField == "name") {
            if (keyword.isNotEmpty()) {
                val fullString = item.name
                val targetIndex = fullString.indexOf(keyword)
                if (targetIndex != -1) {
                    val spannableString = SpannableString(fullString)
                    val spannableStringColor = ForegroundColorSpan(ResourcesUtils.getColorById(R.color.C_F69D01))
                    spannableString.setSpan(spannableStringColor, targetIndex, targetIndex + keyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    holder.getView<TextView>(R.id.tv_name).text = spannableString
                }
            }
        }

        holder.getViewOrNull<TextView>(R.id.tv_price)?.let {
            it.text = if (item.isFree) "免费" else item.newPrice.priceWithYen()
            it.setTextColor(if (item.isFree) ResourcesUtils.getColorById(R.color.black_40) else ResourcesUtils.getColorById(R.color.C_BD8C43))
        }

        if (item.isAudio) {
            holder.setImageResource(R.id.iv_tag, R.drawable.tag_audio)
        } else {
            holder.setImageResource(R.id.iv_tag, R.drawable.tag_video)
        }

        holder.getViewOrNull<FrameLayout>(R.id.fl_status)?.let { flStatus ->
            val tvStatus = holder.getViewOrNull<TextView>(R.id.tv_status)
            val tvGoStudy = holder.getViewOrNull<TextView>(R.id.tv_go_study)
            // Disabled wins over expiry; a null isDisabled or isExpire counts as false, and expiry
            // also follows overdue == 1. In each branch the overlay and the go-study label get
            // opposite setGone flags.
            if (item.isDisabled == true) {
                tvStatus?.text = "已下架"
                flStatus.setGone(false)
                tvGoStudy?.setGone(true)
            } else {
                if (item.isExpire == true || item.overdue == 1) {
                    tvStatus?.text = "已过期"
                    flStatus.setGone(false)
                    tvGoStudy?.setGone(true)
                } else {
                    flStatus.setGone(true)
                    tvGoStudy?.setGone(false)
                }
            }
        }
    }
}
