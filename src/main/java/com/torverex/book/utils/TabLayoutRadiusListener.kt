/*
 * Recolors the rounded title label inside each tab's custom view as tabs are selected and
 * deselected. The selected tab gets one text and background color pair, and every other tab gets
 * another.
 */
package com.torverex.book.utils

import com.flyco.roundview.RoundTextView
import com.google.android.material.tabs.TabLayout
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R

class TabLayoutRadiusListener: TabLayout.OnTabSelectedListener {
    /**
     * Reselecting leaves the colors as they are; only a change of selection recolors.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Acts only when customView is a view holding tv_title; otherwise nothing changes.
        tab?.customView?.also { view ->
            view.findViewById<RoundTextView>(R.id.tv_title)?.also {
                it.setTextColor(ResourcesUtils.getColorById(R.color.C_A8680D))
                it.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.C_F8F4EE))
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.also { view ->
            view.findViewById<RoundTextView>(R.id.tv_title)?.also {
                // Restores black text and C_08000000, undoing the colors onTabSelected applies.
                it.setTextColor(ResourcesUtils.getColorById(R.color.black))
                it.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.C_08000000))
            }
        }
    }
}
