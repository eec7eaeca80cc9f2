/*
 * Hosts a ProjectListFragment listing the followed projects, passing it the TYPE_MY type and no
 * header view through its arguments. The fragment is added in onInitView and reloaded in every
 * onResume, so the list refreshes each time the screen returns to the foreground.
 */
package com.solrotra.hjtsupervise.project

import android.os.Bundle

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity

import kotlinx.android.synthetic.main.activity_my_project.*

/**
 * @title 我关注的项目列表
 */
class MyProjectActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_my_project
    }

    // Kept so that onResume can ask the same fragment to reload. It stays null until initFragment
    // runs.
    private var mProjectListFragment: ProjectListFragment? = null

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initFragment()
    }

    private fun initFragment() {
        mProjectListFragment = ProjectListFragment()
        val bundle = Bundle()
        bundle.putInt("type", ProjectFragment.cont.TYPE_MY)
        bundle.putBoolean("hasHeadView", false)
        mProjectListFragment?.arguments = bundle
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, mProjectListFragment!!, "myProject")
                .show(mProjectListFragment!!)
                .commit()
    }

    private fun initTitle() {
        val title = getString(R.string.project_text)
        toolbar.title = ""
        textCenterTitle.text = "关注的$title"
        setSupportActionBar(toolbar)
        getImmersionBar().titleBar(toolbar)
            .statusBarDarkFont(false,0.2f)
            .init()
    }

    override fun onResume() {
        super.onResume()
        mProjectListFragment?.loadData()
    }
}
