/*
 * Wraps Glide image loading into ImageViews. Each loader passes the address through resolveUrl,
 * then applies a fixed transform and placeholder/error drawable before loading into the view.
 * Relative paths are joined onto the server base URL, so callers can pass either full http URLs or
 * paths. clearCache empties Glide's disk cache on a background worker and its memory cache on the
 * UI thread.
 */
package com.torverex.book.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.server.ApiUrls
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.ktxRunOnBgSingle
import com.torverex.base.utils.ktxRunOnUi
import com.torverex.book.R
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object GlideUtils {

    /**
     * Null becomes an empty string; any non-http value, such as a server path, gets
     * ApiUrls.baseUrl in front.
     */
    private fun resolveUrl(url: String?): String {
        if (url == null) {
            return ""
        }
        return if (PublicUtils.isHttpUrl(url)) {
            url
        } else {
            ApiUrls.baseUrl + url
        }
    }

    /**
     * Glide requires clearDiskCache off the main thread and clearMemory on it, hence the two
     * dispatchers; a failure in either is only logged.
     */
    fun clearCache(context: Context) {
        ktxRunOnBgSingle {
            try {
                Glide.get(context).clearDiskCache()
            } catch (e: Exception) {
                LogUtils.logInfo("clearDiskCache error ${e.message}")
            }
        }

        ktxRunOnUi {
            try {
                Glide.get(context).clearMemory()
            } catch (e: Exception) {
                LogUtils.logInfo("clearMemory error ${e.message}")
            }
        }
    }

    fun loadImage(context: Context, imageView: ImageView, url: String?, @DrawableRes defaultRes: Int) {
        // CenterInside scales the image to fit wholly inside the view without cropping.
        val options = RequestOptions().transform(CenterInside())
        Glide.with(context).load(resolveUrl(url)).error(defaultRes).placeholder(defaultRes).apply(options).into(imageView)
    }

    fun loadUserAvatar(context: Context, imageView: ImageView, url: String?) {
        // Circle crop, with the default user icon as both the placeholder and the error image.
        val options = RequestOptions.bitmapTransform(CircleCrop())
        Glide.with(context).load(resolveUrl(url)).error(R.drawable.icon_user_default).placeholder(R.drawable.icon_user_default).apply(options).into(imageView)
    }

    /**
     * No transform is set, so Glide's default handling for the view's scale type applies.
     */
    fun loadPlainImage(context: Context, imageView: ImageView, url: String?, @DrawableRes defaultRes: Int) {
        Glide.with(context).load(resolveUrl(url)).placeholder(defaultRes).error(defaultRes).into(imageView)
    }

    fun loadBlurredImage(context: Context, imageView: ImageView, url: String?, @DrawableRes defaultRes: Int) {
        Glide.with(context).load(resolveUrl(url)).apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
            .placeholder(defaultRes).error(defaultRes).into(imageView)
    }

    fun loadRoundedImage(context: Context, imageView: ImageView, url: String?, @DrawableRes defaultRes: Int) {
        // Shortcut for a 7 dp corner radius.
        loadRoundedCorners(context, imageView, url, defaultRes, 7)
    }

    /**
     * corners is in dp and converted to pixels; CenterCrop runs first so the rounding lands on the
     * cropped image that fills the view.
     */
    fun loadRoundedCorners(context: Context, imageView: ImageView, url: String?, @DrawableRes defaultRes: Int, corners: Int) {
        val roundedCorners = RoundedCorners(ResourcesUtils.dpToPx(corners.toFloat()))
        val options = RequestOptions().transform(CenterCrop(), roundedCorners)
        Glide.with(context).load(resolveUrl(url)).error(defaultRes).placeholder(defaultRes).apply(options).into(imageView)
    }

    fun loadTopRoundedImage(context: Context, imageView: ImageView, url: String?, @DrawableRes defaultRes: Int) {
        // Rounds only the top two corners with a 7 dp radius and no margin, after a center crop.
        val transformation = RoundedCornersTransformation(ResourcesUtils.dpToPx(7f), 0, RoundedCornersTransformation.CornerType.TOP)
        val options = RequestOptions().transform(CenterCrop(), transformation)
        Glide.with(context).load(resolveUrl(url)).error(defaultRes).placeholder(defaultRes).apply(options).into(imageView)
    }

}
