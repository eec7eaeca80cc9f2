/*
 * Opens the detail screen as the project list does, after login. It must load the given URL in the
 * X5 view that is the first child of content_layout, with the token set as the JSESSIONID cookie
 * for that URL. A bridge link to the worker search loads in the same view with from=app appended.
 * Any other bridge link starts a new ProjectDetailActivity carrying the rewritten URL.
 */
package com.solrotra.hjtsupervise.project.detail

import android.content.Intent
import android.widget.FrameLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import com.tencent.smtt.sdk.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProjectDetailActivityTest : AppTest() {

    @Test
    fun detailPageAndItsLinks() {
        login()
        // as the project list opens it
        val url = "http://localhost:8765/h5/project?from=app&projectId=P0001"
        val detail = Robolectric.buildActivity(ProjectDetailActivity::class.java,
            Intent().putExtra("url", url).putExtra("noTitle", true)).setup().get()
        val web = detail.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView
        // The X5 view exposes a platform WebView here, so that inner view's Robolectric shadow
        // records the loaded URLs.
        val page = shadowOf(web.view as android.webkit.WebView)
        assertEquals(url, page.lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=${LoginUtil.getToken()}"))

        // the worker search stays in this page
        web.webViewClient.shouldOverrideUrlLoading(web,
            "bridge://app/webview/open/pageInit?url=http://localhost:8765/h5/projectworkersearch?projectId=P0001")
        assertEquals("http://localhost:8765/h5/projectworkersearch?projectId=P0001&from=app", page.lastLoadedUrl)
        // Null means the search link started no activity, so it stayed in this screen.
        assertNull(shadowOf(detail).nextStartedActivity)
        // other links open another detail screen
        web.webViewClient.shouldOverrideUrlLoading(web,
            "bridge://app/webview/open/pageInit?url=http://localhost:8765/h5/projectContract?projectId=P0001")
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(ProjectDetailActivity::class.java.name, next.component!!.className)
        assertEquals("http://localhost:8765/h5/projectContract?projectId=P0001&from=app", next.getStringExtra("url"))
    }
}
