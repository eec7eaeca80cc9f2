/*
 * Tests MessageWebviewActivity. It loads the "url" extra in its web view with the session cookie
 * set. It hands bridge pageInit links to PublicWebviewActivity with from=app and noTitle, while
 * its own page stays loaded. On the back key it steps back through the web history before
 * finishing.
 */
package com.solrotra.hjtsupervise.home.message

import android.content.Intent
import android.view.KeyEvent
import android.widget.FrameLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MessageWebviewActivityTest : AppTest() {

    @Test
    fun loadsUrlOpensLinksInPublicWebviewAndGoesBack() {
        login()
        val url = "http://localhost:8765/h5/message/list"
        val a = Robolectric.buildActivity(MessageWebviewActivity::class.java, Intent().putExtra("url", url)).setup().get()
        idle()
        val web = a.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as WebView
        // The system WebView under the wrapper is where the shadow records loads, history and
        // goBack calls.
        val sys = web.view as android.webkit.WebView
        assertEquals(url, shadowOf(sys).lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + LoginUtil.getToken()))

        // 页面里打开新链接：交给 PublicWebviewActivity，不带标题栏
        val link = "http://localhost:8765/h5/message/detail?id=MSG0001"
        // The link is absolute and already has a query, so from=app is appended with "&";
        // returning true means the web view does not load it itself.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "bridge:///webview/open/pageInit?url=$link"))
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(PublicWebviewActivity::class.java.name, opened.component!!.className)
        assertEquals("$link&from=app", opened.getStringExtra("url"))
        assertTrue(opened.getBooleanExtra("noTitle", false))
        assertEquals(url, shadowOf(sys).lastLoadedUrl)

        // 返回：有上一页先回上一页，没有就关闭
        shadowOf(sys).pushEntryToHistory(url)
        shadowOf(sys).pushEntryToHistory(link)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(a.isFinishing)
        // The first press is used up by one goBack call.
        assertEquals(1, shadowOf(sys).goBackInvocations)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }
}
