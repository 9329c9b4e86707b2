/*
 * Renders feedback entries as chat bubbles, choosing a layout by itemType, where types 1 and 2
 * show text and types 3 and 4 show an image. A remote image is loaded twice: first to read its
 * intrinsic size, then again at a size capped by the dp_200 dimension. The adapter position stored
 * in each ImageView's tag is checked before the posted load and in both Glide callbacks. Those
 * steps therefore drop work meant for a row the view no longer shows.
 */
package com.torverex.book.module.mine.feedback

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import app.server.ApiUrls
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.bean.FeedbackBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class FeedbackAdapter(val mContext: Context) : BaseMultiItemQuickAdapter<FeedbackBean, BaseViewHolder>(null) {

    init {
        // Types 1 and 2 map to text layouts and 3 and 4 to picture layouts; the left/right split
        // follows the layout names.
        addItemType(1, R.layout.layout_chat_lefe_text)
        addItemType(3, R.layout.layout_chat_lefe_pic)
        addItemType(4, R.layout.layout_chat_right_pic)
        addItemType(2, R.layout.layout_chat_right_text)
    }

    override fun convert(holder: BaseViewHolder, item: FeedbackBean) {
        holder.setText(R.id.tv_chat_time, item.createTime)
        if (item.itemType == 2 || item.itemType == 1) {
            holder.setText(R.id.tv_text, item.text)
        }
        if (item.itemType == 4 || item.itemType == 3) {
            val ivTestContent = holder.getView<ImageView>(R.id.iv_test_content)
            // The tag records which row this view currently binds, and later checks compare
            // against it.
            ivTestContent.tag = holder.absoluteAdapterPosition
            if (!TextUtils.isEmpty(item.image)) {
                // Http urls are used as-is; any other path is prefixed with ApiUrls.baseUrl.
                val url = if (PublicUtils.isHttpUrl(item.image)) {
                    item.image
                } else {
                    ApiUrls.baseUrl + item.image
                }
                val position = ivTestContent.tag
                // The load is posted to the view's queue and skipped if the view was rebound to
                // another row in the meantime.
                ivTestContent.post {
                    if (ivTestContent.tag == position) {
                        loadChatImage(url, ivTestContent)
                    }
                }
            } else {
                // With no server image path, the local imageUri is shown instead, capped at 1080
                // by 1920.
                Glide.with(mContext).load(item.imageUri).override(1080, 1920).into(ivTestContent)
            }
        }
    }

    /**
     * 根据 图片的原本尺寸进行加载图片
     * @param url String
     * @param imageView ImageView
     */
    private fun loadChatImage(url: String, imageView: ImageView) {
        // Captured so the async callbacks can tell whether the view still belongs to this row.
        val position = imageView.tag
        val requestBuilder = Glide.with(mContext).asDrawable()
        requestBuilder.load(url)

        //图片尺寸的控制：
        //1. 图片尺寸小于给定尺寸则直接显示
        //2. 图片尺寸大于给定尺寸则按照等比例进行缩放
        requestBuilder.centerCrop()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    if (imageView.tag != position) return
                    var width: Int
                    var height: Int
                    //图片的原始尺寸
                    height = resource.intrinsicHeight
                    width = resource.intrinsicWidth

                    //给定图片的最大尺寸
                    val maxSize = ResourcesUtils.getDimenPixelSize(R.dimen.dp_200)

                    //--------图片尺寸调整------begin
                    if (width >= height && width > maxSize) {
                        height = ((maxSize.toDouble() / width) * height).toInt()
                        width = ResourcesUtils.getDimenPixelSize(R.dimen.dp_200)
                    } else if (height > width && height > maxSize) {
                        width = ((maxSize.toDouble() / height) * width).toInt()
                        height = ResourcesUtils.getDimenPixelSize(R.dimen.dp_200)
                    }
                    //--------图片尺寸调整------end

                    //--------设置图片的最新尺寸------begin
                    Glide.with(mContext)
                        .load(url)
                        .centerCrop()
                        .override(width, height)
                        .into(imageView)
                    //--------设置图片的最新尺寸------end
                }

                override fun onLoadFailed(drawable: Drawable?) {
                    super.onLoadFailed(drawable)
                    if (imageView.tag != position) return
                    // Only a view still bound to this row gets the empty placeholder.
                    imageView.setImageResource(R.drawable.image_empty)
                }
            })
    }

}
