/*
 * Opens ChangeHostUrlActivity from the given MyFragment through its toActivity extension whenever
 * the attached view is tapped.
 */
package com.solrotra.hjtsupervise.my

import android.view.View

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.ChangeHostUrlActivity

internal class ChangeHostUrlClickListener(private val fragment: MyFragment) :
        View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.toActivity(ChangeHostUrlActivity::class.java)
    }
}
