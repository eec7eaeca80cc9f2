/*
 * Drives MainActivity after a login against BackendStub. One test walks the six tabs and the
 * update prompt; the other logs out through the workbench page's bridge and backs out of the login
 * screen.
 */
package com.solrotra.hjtsupervise

import android.view.KeyEvent
import android.widget.FrameLayout
import com.solrotra.hjtsupervise.home.HomeFragment
import com.solrotra.hjtsupervise.home.TransBarWebViewFragment
import com.solrotra.hjtsupervise.message.MessageFragment
import com.solrotra.hjtsupervise.my.MyFragment
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.project.InfoQueryFragment
import com.solrotra.hjtsupervise.project.ProjectFragment
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.dialog.UpdateDialog
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import com.tencent.smtt.sdk.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    @Test
    fun tabsShowTheirPagesAndUpdateDialog() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the stand-in offers version 101: the update dialog comes up
        assertTrue(ShadowDialog.getLatestDialog() is UpdateDialog && ShadowDialog.getLatestDialog().isShowing)
        val kinds = listOf(HomeFragment::class, TransBarWebViewFragment::class, ProjectFragment::class,
            InfoQueryFragment::class, MessageFragment::class, MyFragment::class)
        for (i in kinds.indices) {
            main.findViewById<android.view.ViewGroup>(R.id.layoutTabs).getChildAt(i).performClick()
            idle()
            // Only fragments tagged with the tab prefix count, so other fragments in the manager
            // are ignored.
            val fragments = main.supportFragmentManager.fragments.filter { it.tag?.startsWith("tab") == true }
            // single fails if no tab fragment, or more than one, is visible, which proves the
            // others are hidden.
            val shown = fragments.single { !it.isHidden }
            assertTrue(kinds[i].isInstance(shown))
            // isShown also needs every parent to be visible, so this confirms the page is actually
            // on screen.
            assertTrue(shown.requireView().isShown)
        }
        // coming back to a hidden tab fires onVisible: "我的" reloads the user info
        val before = requestsTo("querybaseinfo").size
        main.showTab(0)
        main.showTab(5)
        idle()
        // Exactly one more querybaseinfo request is expected: leaving tab 5 and returning to it
        // fires its reload once.
        assertEquals(before + 1, requestsTo("querybaseinfo").size)
    }

    @Test
    fun logoutFromAPageBringsLogin() {
        login()
        val (main, tab) = mainTab(1)
        val workbench = tab as TransBarWebViewFragment
        val web = workbench.requireView().findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView
        // After login the workbench URL has a session cookie; the later check shows that logout
        // removes it.
        assertTrue(CookieManager.getInstance().getCookie(workbench.url).contains("JSESSIONID="))
        // the workbench page logs out through its bridge
        web.webViewClient.shouldOverrideUrlLoading(web, "bridge://app/base/logOut/x")
        idle()
        assertFalse(LoginUtil.isLogin())
        assertEquals(LoginActivity::class.java.name, startedActivity(main))
        assertFalse(main.isFinishing)
        // A null cookie string counts as no session.
        assertFalse(CookieManager.getInstance().getCookie(workbench.url)?.contains("JSESSIONID=") ?: false)
        // back twice on the login screen closes the app, the main screen under it too
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Back is sent as key-up events, two in a row.
        repeat(2) { login.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) }
        assertTrue(main.isFinishing && login.isFinishing)
    }
}
