/*
 * Backs a ViewPager2 with a caller-filled list of BaseFragment instances: addFragment appends, and
 * createFragment and getItemCount read that list by position, so pages appear in insertion order.
 */
package com.torverex.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torverex.base.base.BaseFragment

class FragmentPageAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    val fragments = arrayListOf<BaseFragment<*>>()

    fun addFragment(fragment: BaseFragment<*>) {
        fragments.add(fragment)
    }

    fun clearFragments() = fragments.clear()

    /**
     * Hands back the stored instance rather than a new one; a position past the end throws here,
     * whereas getFragment returns null for any position at or beyond the size.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount() = fragments.size

    fun getFragment(position: Int): BaseFragment<*>? {
        return if (position >= fragments.size) {
            null
        } else {
            fragments[position]
        }
    }

}
