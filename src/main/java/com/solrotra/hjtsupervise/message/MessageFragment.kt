/*
 * Builds the message centre screen: three fixed tabs, each backed by a MessageListFragment, paged
 * by a ViewPager and labelled by a SlidingTabLayout, and a title bar whose right icon opens
 * message search. onInitView registers for EventBus, fills the tab names, builds the tabs and
 * pages, then sets up the title. MESSAGE_IS_READ events show or hide the badges on the first two
 * tabs.
 */
package com.solrotra.hjtsupervise.message

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseViewPagerAdapter
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.message.search.SearchMesageActivity
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.flyco.tablayout.SlidingTabLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  消息界面
 */
class MessageFragment : MyBaseFragment() {
    /**
     * Holds one fragment per entry of mTabList, in the same order, so page i matches tab title i.
     */
    private val mFragmentList: MutableList<Fragment> by lazy { mutableListOf<Fragment>() }//切换的内容
    /**
     * The page selected after setup. It stays 0 here, so the first tab opens.
     */
    private var mIndex: Int = 0
    private val mTabList: MutableList<String> = java.util.ArrayList()
    override fun setLayoutId(): Int {
        return R.layout.activity_message
    }

    override fun enabledImmersionBar(): Boolean {
        return false
    }

    private fun intTabAndViewPage() {
        // With no tab names nothing is built, and the pager is left without an adapter.
        if (mTabList.size == 0) return
        for (p in mTabList.indices) {//放入fragment
            val fragment: Fragment = MessageListFragment()
            val bundle = Bundle()
            // columnId is the tab index as text, so the three tabs get "0", "1" and "2".
            bundle.putString("columnId", p.toString())
            fragment.arguments = bundle
            mFragmentList.add(fragment)
        }

        // Three tabs take the equal-spacing branch; more than four switch to content-sized tabs
        // with 10 padding.
        if (mTabList.size <= 4) {
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).setTabSpaceEqual(true)
        } else {
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).setTabSpaceEqual(false)
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).setTabPadding(10F)
        }
        //适配器
        requireView().findViewById<ViewPager>(R.id.viewPagerMsg).adapter =
            BaseViewPagerAdapter(childFragmentManager, mTabList, mFragmentList)
        // Bound after the adapter is set, so the tab layout has pages to attach to.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg)
            .setViewPager(requireView().findViewById(R.id.viewPagerMsg))
        // A limit of 2 with three pages keeps every page's fragment alive while swiping.
        requireView().findViewById<ViewPager>(R.id.viewPagerMsg).offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(R.id.viewPagerMsg).currentItem = mIndex
    }

    private fun initTitle() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = ""
        requireView().findViewById<TextView>(R.id.textCenterTitle).text = "消息中心"
        requireView().findViewById<ImageView>(R.id.imgRight).setImageResource(R.mipmap.gjt_ico_xxgx_search)
        requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        immersionBar.statusBarDarkFont(true, 0.2F).fitsSystemWindows(true).barColor("#ffffff").init()
        requireView().findViewById<ImageView>(R.id.imgRight).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgRight).setOnClickListener {
            toActivity(SearchMesageActivity::class.java)
        }

    }

    /**
     * Shows num as the badge on tabs 0 and 1 and places both badges at the same 45 by 6 offset.
     */
    fun setTabMsg(position: Int, num: Int) {
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).showMsg(0, num);
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).showMsg(1, num);
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).setMsgMargin(0, 45F, 6F)
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).setMsgMargin(1, 45F, 6F)
    }

    override fun onInitView(rootView: View) {
        registerEventBus()
        mTabList.add("全部")
        mTabList.add("待处理")
        mTabList.add("已处理")
        intTabAndViewPage()
        initTitle()
    }

    /**
     * Not sticky, so only events posted while this fragment is registered arrive.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN, priority = 100)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            // 消息刷新
            EventCode.MESSAGE_IS_READ -> {
                // msg.data must be an Int, otherwise the cast throws. Any nonzero count calls
                // setTabMsg with 0, so both badges get whatever showMsg draws for 0. A zero count
                // hides both badges.
                var num: Int = msg.data as Int
                if (num != 0) {
                    setTabMsg(1, 0)
                } else {
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).hideMsg(0)
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg).hideMsg(1)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These overrides only log the lifecycle step.
        LogUtils.d("onDestroy")
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d("onPause")
    }

}
