/*
 * Checks the privacy dialog that GuideActivity shows. Agreeing sets App.appInitThirdSdk, and after
 * four virtual seconds the countdown starts LoginActivity and finishes the guide. Declining
 * finishes without starting anything, and the dialog returns on the next launch. When a login is
 * stored, the skip button goes to MainActivity instead. The countdown runs on a TestScheduler, so
 * it moves only when the test advances it.
 */
package com.solrotra.hjtsupervise.guide

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.widget.WebkitActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class GuideActivityTest : AppTest() {

    private val clock = TestScheduler()

    @Before
    fun countdownClock() {
        // Installed in @Before, so the countdown created while launch() sets up the activity
        // already uses the virtual clock rather than real time.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    /**
     * Builds and fully sets up a fresh GuideActivity; calling it again within one test acts as the
     * next app launch.
     */
    private fun launch() = Robolectric.buildActivity(GuideActivity::class.java).setup().get()

    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun agreeStartsSdksAndCountdownOpensLogin() {
        val guide = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("桂建通个人信息保护指引", dialog.findViewById<TextView>(R.id.widget_dialog_title).text)
        // the link in the guide opens the agreement
        val message = dialog.findViewById<TextView>(R.id.widget_dialog_message)
        (message.text as Spanned).getSpans(95, 96, ClickableSpan::class.java).single().onClick(message)
        // The clickable span is found by character offset 95 of the message text, so editing the
        // guide text shifts the offset this lookup depends on.
        val agreement = shadowOf(guide).nextStartedActivity
        assertEquals(WebkitActivity::class.java.name, agreement.component!!.className)
        assertEquals("桂建通用户协议", agreement.getStringExtra("title"))

        click(R.id.widget_dialog_positive)
        assertTrue(App.appInitThirdSdk)
        // Three seconds are not enough, so nothing has started yet; the fourth second below ends
        // the countdown.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        assertNull(startedActivity(guide))
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(LoginActivity::class.java.name, startedActivity(guide))
        assertTrue(guide.isFinishing)
        // agreed once: no guide next time
        launch()
        // The latest dialog is still the same object, so the second launch showed no new dialog
        // and the agreement is remembered.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun declineClosesAndAsksAgainNextLaunch() {
        val guide = launch()
        val dialog = ShadowDialog.getLatestDialog()
        click(R.id.widget_dialog_negative)
        assertTrue(guide.isFinishing)
        assertFalse(App.appInitThirdSdk)
        // Ten virtual seconds, well past the four the countdown needs, still start nothing after a
        // decline.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        assertNull(startedActivity(guide))
        launch()
        // A different dialog is now the latest, which shows that the guide was presented again.
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun skipGoesToMainWhenLoggedIn() {
        login()
        val guide = launch()
        click(R.id.widget_dialog_positive)
        // With a stored login, the skip button starts MainActivity without waiting for the
        // countdown.
        guide.findViewById<View>(R.id.btnBreak).performClick()
        assertEquals(MainActivity::class.java.name, startedActivity(guide))
    }
}
