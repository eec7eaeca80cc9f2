/*
 * Checks the push switch on the About screen. Turning it off opens a confirm dialog fragment
 * tagged "TDialog": cancelling leaves the switch on and push running, and confirming stops push
 * through JPushInterface. A new AboutActivity shows the stored off state, and a tap turns push
 * back on at once with no dialog.
 */
package com.solrotra.hjtsupervise.my.setting

import android.view.View
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import cn.jpush.android.api.JPushInterface
import com.allen.library.SuperTextView
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The About screen's push switch (the rest of the screen is tested in AboutActivityTest). */
class AboutActivityPushTest : AppTest() {

    private fun pushSwitch(about: AboutActivity): Switch = about.findViewById<SuperTextView>(R.id.stvClosePushMessage).switch

    private fun answer(about: AboutActivity, button: Int) {
        // The first idle() lets the dialog fragment be committed so requireView works. The second
        // lets the button's effect run before the asserts.
        idle()
        (about.supportFragmentManager.findFragmentByTag("TDialog") as DialogFragment).requireView().findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun switchStopsPushAfterConfirmAndResumesIt() {
        // Signs in first, before the screen is opened.
        login()
        val app = RuntimeEnvironment.getApplication()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val switch = pushSwitch(about)
        assertTrue(switch.isChecked)
        switch.performClick()
        answer(about, R.id.negativeButton)
        assertTrue(switch.isChecked)
        assertFalse(JPushInterface.isPushStopped(app))

        switch.performClick()
        answer(about, R.id.positiveButton)
        assertFalse(switch.isChecked)
        assertTrue(JPushInterface.isPushStopped(app))

        // A second AboutActivity must read the stored off state rather than rely on the first
        // screen's switch.
        val again = pushSwitch(Robolectric.buildActivity(AboutActivity::class.java).setup().get())
        assertFalse(again.isChecked)
        again.performClick()
        assertTrue(again.isChecked)
        assertFalse(JPushInterface.isPushStopped(app))
    }
}
