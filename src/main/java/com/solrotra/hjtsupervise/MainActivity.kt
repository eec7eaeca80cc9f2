/*
 * Host screen with six tab pages held in one list. The tab bar's child at position i shows the
 * page at index i, so the tab bar must not have more children than the list has pages. showTab
 * keeps each page that has been opened added to the fragment manager and only hides or shows it,
 * so a page keeps its state between visits. The screen also listens on EventBus for login changes
 * and update prompts, and checks for updates on every resume.
 */
package com.solrotra.hjtsupervise

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.home.HomeFragment
import com.solrotra.hjtsupervise.home.TransBarWebViewFragment
import com.solrotra.hjtsupervise.message.MessageFragment
import com.solrotra.hjtsupervise.my.MyFragment
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.project.InfoQueryFragment
import com.solrotra.hjtsupervise.project.ProjectFragment
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页：底部标签切换 首页、工作台、工程、查询、消息、我的
 */
class MainActivity : MyBaseActivity() {

    private val mFragments = ArrayList<MyBaseFragment>()
    /**
     * -1 means no page is shown yet, so the first showTab has nothing to hide.
     */
    private var mCurrentIndex = -1

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        registerEventBus()
        mFragments.add(setFragmentLoadingDialogListener(HomeFragment()))
        mFragments.add(TransBarWebViewFragment.newWorkspaceFragment(this))
        mFragments.add(setFragmentLoadingDialogListener(ProjectFragment()))
        mFragments.add(setFragmentLoadingDialogListener(InfoQueryFragment()))
        mFragments.add(setFragmentLoadingDialogListener(MessageFragment()))
        mFragments.add(setFragmentLoadingDialogListener(MyFragment()))
        val tabs = findViewById<LinearLayout>(R.id.layoutTabs)
        for (i in 0 until tabs.childCount) {
            tabs.getChildAt(i).setOnClickListener { showTab(i) }
        }
        showTab(0)
    }

    /**
     * 切换标签：隐藏当前页面，显示（首次添加）目标页面
     */
    fun showTab(index: Int) {
        // Tapping the tab that is already shown does nothing.
        if (index == mCurrentIndex) return
        val transaction = supportFragmentManager.beginTransaction()
        if (mCurrentIndex >= 0) transaction.hide(mFragments[mCurrentIndex])
        val fragment = mFragments[index]
        // The first visit adds the page with the tag "tab" plus its index, for example "tab2";
        // later visits only show it again.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.fragment_container, fragment, "tab$index")
        transaction.commitAllowingStateLoss()
        val tabs = findViewById<LinearLayout>(R.id.layoutTabs)
        for (i in 0 until tabs.childCount) {
            // Every child of the tab bar must be a TextView for this cast to succeed; the selected
            // tab gets color_2084F6 and the others get color_666666.
            val tab = tabs.getChildAt(i) as TextView
            tab.isSelected = i == index
            tab.setTextColor(resources.getColor(if (i == index) R.color.color_2084F6 else R.color.color_666666, theme))
        }
        mCurrentIndex = index
    }

    override fun onResume() {
        super.onResume()
        UpdateUtil.checkUpdate(this)
    }

    /**
     * Sticky delivery passes on a matching event posted before this activity registered; priority
     * 100 puts it ahead of subscribers with lower priority.
     */
    @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.LOGIN_STATUS_CHANGE -> {
                // 任意页面退出登录后打开登录页；主页留在其下，各标签页自己处理登录状态变化，
                // 登录后回到这里（singleTask）
                if (!LoginUtil.isLogin() && !isFinishing) {
                    toActivity(LoginActivity::class.java)
                }
            }
            EventCode.UPDATE_APP -> {
                if (!isFinishing) UpdateUtil.showUpdateDialog(this)
            }
        }
    }
}
