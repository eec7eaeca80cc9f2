package com.solrotra.hjtsupervise.guide

import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.my.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class GuideActivityTest : AppTest() {

    @Test
    fun skipGoesToLoginWhenLoggedOut() {
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // privacy guide shown first: agree
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(com.solrotra.hjtsupervise.R.id.widget_dialog_positive).performClick()
        activity.findViewById<android.view.View>(com.solrotra.hjtsupervise.R.id.btnBreak).performClick()
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun skipGoesToMainWhenLoggedIn() {
        login()
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(com.solrotra.hjtsupervise.R.id.widget_dialog_positive).performClick()
        activity.findViewById<android.view.View>(com.solrotra.hjtsupervise.R.id.btnBreak).performClick()
        assertEquals(MainActivity::class.java.name, startedActivity(activity))
    }
}
