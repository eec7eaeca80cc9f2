/*
 * Tests the workbench tab, tab 1, which hosts an X5WebView. The page loads the workbench URL with
 * a JSESSIONID cookie equal to the login token. A fresh login seen on resume makes it reload with
 * the new token, and pull-to-refresh reloads it too. Bridge links go to PublicWebviewActivity
 * while the workbench stays put, and the cookie is written again when that activity returns a
 * result.
 */
package com.solrotra.hjtsupervise.home

import android.app.Activity
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import com.tencent.smtt.sdk.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TransBarWebViewFragmentTest : AppTest() {

    @Test
    fun workbenchLoadsReloadsAndOpensLinks() {
        login()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.showTab(1)
        idle()
        val workbench = main.supportFragmentManager.findFragmentByTag("tab1") as TransBarWebViewFragment
        val web = workbench.requireView().findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView
        // web.view is cast to the system WebView so its Robolectric shadow can report
        // lastLoadedUrl.
        val page = shadowOf(web.view as android.webkit.WebView)
        val url = "http://localhost:8765/h5/workbench?from=app&dataFrom=SUPERV_APP"
        assertEquals(url, page.lastLoadedUrl)
        val oldToken = LoginUtil.getToken()
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=$oldToken"))

        // a new session seen on resume reloads the page with its cookie
        web.loadUrl("about:blank")
        // A second login issues a different token, which the next line confirms.
        login()
        assertNotEquals(oldToken, LoginUtil.getToken())
        controller.pause().resume()
        assertEquals(url, page.lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=${LoginUtil.getToken()}"))

        // pull to refresh reloads too (reloads closer than 1 s apart are dropped)
        Thread.sleep(1001)
        web.loadUrl("about:blank")
        workbench.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        assertEquals(url, page.lastLoadedUrl)

        // links of the page open in PublicWebviewActivity
        web.webViewClient.shouldOverrideUrlLoading(web, "bridge://app/webview/open/pageInit?url=projectList?type=1")
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PublicWebviewActivity::class.java.name, next.component!!.className)
        assertEquals("http://localhost:8765/h5/projectList?type=1&from=app", next.getStringExtra("url"))
        // The workbench itself did not navigate to the link.
        assertEquals(url, page.lastLoadedUrl)
        // back from that page (a result without data): the cookies are synced again
        CookieManager.getInstance().removeSessionCookies(null)
        shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=${LoginUtil.getToken()}"))
    }
}
