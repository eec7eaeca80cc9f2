/*
 * Shows a query screen with three buttons, each opening a search. The project-name and
 * contractor-unit-name buttons both open ProjectActivity, and the latter also sets the
 * isContractorUnitName extra. The worker search opens a web page without a title. onInitView sets
 * up the title bar before attaching the click handlers.
 */
package com.solrotra.hjtsupervise.project

import android.content.Intent
import android.view.View

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity

import kotlinx.android.synthetic.main.fragment_infoquery.*

class InfoQueryFragment : MyBaseFragment() {
    override fun enabledImmersionBar(): Boolean {
        return false
    }

    override fun onInitView(rootView: View) {
        initTitle()
        initClick()
        initFragment()
    }

    private fun initClick() {
        buttonQueryByProjName.setOnClickListener {
            toActivity(ProjectActivity::class.java)
        }
        buttonQueryByWorkerName.setOnClickListener {
            toWebViewActivity("workerSearch?from=app")
        }
        buttonQueryByContractorUnitName.setOnClickListener {
            val intent = Intent()
            intent.putExtra("isContractorUnitName", true)
            toActivity(ProjectActivity::class.java, intent)
        }
    }


    private fun initTitle() {
        getImmersionBar().titleBar(toolbar)
            .barColor("#ffffff")
            .statusBarColor(R.color.TRANSPARENT)
            .flymeOSStatusBarFontColor(R.color.white)
            .statusBarDarkFont(false,0.2f)
            .init()
        if (arrayOf("xj").contains(BuildConfig.FLAVOR)) {
            layCopyright.visibility = View.VISIBLE
        }
    }


    /**跳转到网页*/
    private fun toWebViewActivity(url: String){
        val intent=Intent()
        // The path is appended to Constants.Cont.webHost as it stands, so "workerSearch?from=app"
        // follows the host directly.
        intent.putExtra("url",Constants.Cont.webHost+url)
        //无标题
        intent.putExtra("noTitle",true)
        toActivity(PublicWebviewActivity::class.java,intent)
    }


    private fun initFragment() {

    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_infoquery
    }
}
