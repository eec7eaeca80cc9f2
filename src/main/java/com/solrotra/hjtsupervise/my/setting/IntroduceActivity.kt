/*
 * Shows an introduction web page by reusing WebWiewActivity's setup with its own layout. It turns
 * off swipe-back and lays a transparent status bar with light icons over viewBeforeTitle.
 */
package com.solrotra.hjtsupervise.my.setting

import android.os.Bundle

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_h5_introduce.*

class IntroduceActivity : WebWiewActivity() {
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        setSwipeBackEnable(false)//禁止滑动返回
    }
    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.statusBarView(viewBeforeTitle)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .init()
    }
    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_h5_introduce
    }
}
