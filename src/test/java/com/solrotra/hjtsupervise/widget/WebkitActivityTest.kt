/*
 * Exercises WebkitActivity under Robolectric, reaching its platform WebView as the first child of
 * content_layout. A relative page given to toActivity loads on the configured web host with the
 * token as JSESSIONID cookie and a shortened title. Geolocation is granted only to that host's
 * origin, and the close button finishes the screen. Pages on other hosts get no session cookie,
 * noTitle hides the title bar, and the page's back scheme closes a screen with no history.
 */
package com.solrotra.hjtsupervise.widget

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WebkitActivityTest : AppTest() {

    private fun open(intent: Intent) = Robolectric.buildActivity(WebkitActivity::class.java, intent).setup().get()

    private fun webOf(a: WebkitActivity) = a.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as WebView

    @Test
    fun loadsThePageWithTheSessionCookieOnTheWebHost() {
        login()
        val app = RuntimeEnvironment.getApplication()
        WebkitActivity.toActivity(app, "agreement.html", "桂建通用户协议与隐私政策", false)
        val a = open(shadowOf(app).nextStartedActivity)
        val url = Constants.Cont.webHost + "agreement.html"
        assertEquals(url, shadowOf(webOf(a)).lastLoadedUrl)
        // The twelve-character title shows its first ten characters followed by three dots.
        assertEquals("桂建通用户协议与隐私...", a.findViewById<TextView>(R.id.tv_title_text).text.toString())
        assertEquals("JSESSIONID=" + LoginUtil.getToken(), CookieManager.getInstance().getCookie(url))
        // location goes to the web host's pages only
        val granted = mutableListOf<Boolean>()
        for (origin in listOf("http://localhost:8765", "https://other.example"))
            // Each prompt's callback records whether access was allowed, in the order of the
            // origins listed.
            shadowOf(webOf(a)).webChromeClient.onGeolocationPermissionsShowPrompt(origin) { _, allow, _ -> granted.add(allow) }
        assertEquals(listOf(true, false), granted)
        a.findViewById<View>(R.id.textClose).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun otherHostsGetNoSessionCookie() {
        login()
        val url = "https://portal.example/const-h5-static/legal-agreement.html"
        val a = open(Intent().putExtra("url", url).putExtra("noTitle", true))
        val web = webOf(a)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertFalse(CookieManager.getInstance().getCookie(url).orEmpty().contains("JSESSIONID"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutTitleH5).visibility)
        // the page's back link goes back, and with no history closes the page
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "backtooc://backButtonClick"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun leavingBeforeThePageIsBuiltCloses() {
        // A TestScheduler runs nothing until advanced, so the back button is pressed while the
        // page is still waiting to be built.
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler() } // the token read never finishes
        val page = Robolectric.buildActivity(WebkitActivity::class.java, Intent().putExtra("url", "agreement.html")).setup()
        page.get().findViewById<View>(R.id.btn_left_back).performClick()
        assertTrue(page.get().isFinishing)
        page.destroy()
    }
}
