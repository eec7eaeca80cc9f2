/*
 * Drives the web screen under Robolectric: it starts the screen through its own launch helper,
 * then checks the loaded URL and the title. It also checks how the WebViewClient routes pay-scheme
 * links against ordinary links, and how the WebChromeClient's file chooser returns a picked or
 * cancelled result to the page. Every step runs on one activity instance, in order, and each check
 * pops the next started activity from the same shadow queue.
 */
package com.solrotra.hjtsupervise

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WebWiewActivityTest : AppTest() {

    @Test
    fun loadsThePageAndHandsPayLinksAndFilesOn() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://portal.example/const-h5-static/mobile-agreement.html"
        // toActivity only queues a start on the application, and the activity is then built from
        // that queued intent, so it gets the same URL, title and flag extras.
        WebWiewActivity.toActivity(app, url, "桂建通隐私政策", false)
        val a = Robolectric.buildActivity(WebWiewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Under Robolectric the X5 view wraps a system WebView, and its shadow records the last
        // loaded URL.
        val web = a.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView
        assertEquals(url, shadowOf(web.view as WebView).lastLoadedUrl)
        assertEquals("桂建通隐私政策", a.findViewById<TextView>(R.id.tv_title_text).text.toString())

        // pay links go to the pay apps, other links stay in the page
        for (link in listOf("weixin://wap/pay?prepayid=1", "alipays://platformapi/startapp?appId=1")) {
            // true means the client took the link itself, and the started activity is popped so
            // the next pass sees a fresh queue.
            assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, link))
            val sent = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to link, sent.action to sent.dataString)
        }
        // false leaves the navigation to the WebView itself.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(web, "http://localhost:8765/h5/next"))

        // the page's file input gets the picked file
        var picked: List<Uri>? = null
        // The lambda collects the URIs, which lets the assertion below compare them as a list.
        web.webChromeClient.onShowFileChooser(web, ValueCallback { picked = it.toList() }, null)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = Uri.parse("content://files/1")
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), picked)
        // a cancelled pick answers the page with nothing, so its file input works again
        var answered = false
        // A cancel must reach the callback with null, and answered records that null arrived
        // rather than no call at all.
        web.webChromeClient.onShowFileChooser(web, ValueCallback { answered = it == null }, null)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(answered)

        a.findViewById<View>(R.id.textClose).performClick()
        assertTrue(a.isFinishing)
    }
}
