/*
 * Pages a fixed list of prebuilt views: instantiateItem adds the view at a position to the
 * container and returns it as that page's key, and destroyItem removes it again.
 */
package com.torverex.base.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class GuideAdapter(activity: Activity, val pages: List<View>) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount() = pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        container.addView(page)
        return page
    }

    /**
     * Identity check, since each page's key is its own view.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`
}
