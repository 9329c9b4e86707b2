/*
 * Binds banner pages that show one BannerBean photo twice: a centered foreground image and a
 * center-cropped blurred copy behind it, both loaded through GlideUtils.
 */
package com.torverex.book.module.book.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.torverex.book.R
import com.torverex.book.bean.BannerBean
import com.torverex.book.utils.GlideUtils
import com.youth.banner.adapter.BannerAdapter

class BannerBookAdapter(val context: Context?, list: List<BannerBean>) : BannerAdapter<BannerBean, BannerBookAdapter.BannerViewHolder>(list) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // Inflating with a null parent drops the layout's root parameters, so MATCH_PARENT is set
        // by hand on the next line.
        val view = LayoutInflater.from(context).inflate(R.layout.book_banner_item, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: BannerViewHolder?, data: BannerBean?, position: Int, size: Int) {
        // Nothing loads without a context or a foreground view, and a null item or URL becomes an
        // empty string passed with the same drawable resource.
        if (context != null && holder?.imageView != null) {
            holder.imageView?.let {
                it.scaleType = ImageView.ScaleType.CENTER_INSIDE
                GlideUtils.loadPlainImage(context, it, data?.photoUrl ?: "", R.drawable.test_banner)
            }
            holder.backgroundView?.let {
                it.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideUtils.loadBlurredImage(context, it, data?.photoUrl ?: "", R.drawable.test_banner)
            }
        }

    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are nullable because findViewById returns null when the layout lacks the id.
         */
        var imageView: ImageView? = itemView.findViewById(R.id.iv_banner)
        var backgroundView: ImageView? = itemView.findViewById(R.id.iv_banner_bg)

    }
}
