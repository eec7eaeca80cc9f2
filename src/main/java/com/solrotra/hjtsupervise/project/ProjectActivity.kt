/*
 * Hosts a ProjectFragment for searching projects, with a back button. It forwards the caller's
 * isContractorUnitName flag, false when absent, through the fragment's arguments.
 */
package com.solrotra.hjtsupervise.project

import android.os.Bundle

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.base.MyBaseFragment

class ProjectActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_project
    }

    private var mProjectFragment: MyBaseFragment? = null

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initFragment()
    }

    private fun initFragment() {
        val isContractorUnitName = intent.getBooleanExtra("isContractorUnitName", false)
        // The instance returned by setFragmentLoadingDialogListener is the one that receives the
        // arguments and is added under the tag "searchProject".
        mProjectFragment = setFragmentLoadingDialogListener(ProjectFragment())
        val bundle = Bundle()
        bundle.putBoolean("hasBackBtn", true)
        bundle.putBoolean("isContractorUnitName", isContractorUnitName)
        mProjectFragment?.arguments=bundle
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, mProjectFragment!!, "searchProject")
            .show(mProjectFragment!!)
                .commit()
    }

    private fun initTitle() {
    }
}
