/*
 * Pager adapter that serves fragments from a fixed list, with optional tab titles; its page count
 * is the number of fragments.
 */
package com.solrotra.hjtsupervise.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BaseViewPagerAdapter(fm: FragmentManager, private val mTitles: List<String>?, private val mFragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {
    /**
     * Null or empty titles give blank tabs; otherwise the titles list must be at least as long as
     * the fragment list, or an index error is thrown.
     */
    override fun getPageTitle(position: Int): CharSequence? = if (mTitles != null && !mTitles.isEmpty()) mTitles[position] else ""
    override fun getItem(position: Int): Fragment = mFragments[position]
    override fun getCount(): Int = mFragments.size
}
