/*
 * Binds banner images for the home carousel: each BannerBean's photoUrl is loaded into the
 * holder's image view through GlideUtils, with test_banner as the placeholder.
 */
package com.torverex.book.module.home.adapter

import android.content.Context

import com.torverex.book.R
import com.torverex.book.bean.BannerBean
import com.torverex.book.utils.GlideUtils
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

class BannerHomeAdapter(
    private val context: Context?,
    list: MutableList<BannerBean>,
) : BannerImageAdapter<BannerBean>(list) {

    override fun onBindView(holder: BannerImageHolder?, data: BannerBean?, position: Int, size: Int) {
        // A null holder, image view or context skips binding for this page instead of throwing.
        holder ?: return
        holder.imageView ?: return
        context ?: return
        GlideUtils.loadPlainImage(
            context, holder.imageView, data?.photoUrl ?: "", R.drawable.test_banner
        )
    }

}
