/*
 * Shows the activity_welcome layout and does no setup when its view initializes.
 */
package com.solrotra.hjtsupervise.guide

import android.os.Bundle

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity

class WelcomeActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun onInitView(savedInstanceState: Bundle?) {
    }
}
