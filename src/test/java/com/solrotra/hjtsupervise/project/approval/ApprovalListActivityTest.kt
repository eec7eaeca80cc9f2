/*
 * Runs the approval pages inside ApprovalListActivity and drives them by passing bridge-scheme
 * URLs to the web view client, as page scripts would. An open request starts a nested
 * ApprovalListActivity with from=app appended. On a process page, back is handed to the page. An
 * approval report makes the paused list reload by its filters when it resumes. Attachments open in
 * a screen with a plain back, and back on the first list page closes the screen.
 */
package com.solrotra.hjtsupervise.project.approval

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.widget.FrameLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ApprovalListActivityTest : AppTest() {

    private val listUrl = "http://localhost:8765/h5/projectApprovalList?from=app"

    /**
     * The X5WebView is the first child of the content frame.
     */
    private fun web(a: Activity) = a.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView

    /**
     * Robolectric's shadow records the last URL given to the platform WebView underneath,
     * including javascript: calls.
     */
    private fun loaded(a: Activity) = shadowOf(web(a).view as android.webkit.WebView).lastLoadedUrl

    /**
     * Passes a URL to the client's override hook, as a page navigation would.
     */
    private fun bridge(a: Activity, url: String) = web(a).webViewClient.shouldOverrideUrlLoading(web(a), url)

    /**
     * Back is sent as a key-down event straight to onKeyDown.
     */
    private fun back(a: Activity) = a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun nestedPagesBackAndReloadAfterApproval() {
        login()
        val listScreen = Robolectric.buildActivity(ApprovalListActivity::class.java,
            Intent().putExtra("url", listUrl).putExtra("noTitle", true)).setup()
        val list = listScreen.get()
        assertEquals(listUrl, loaded(list))

        // a record opens as a nested approval screen
        bridge(list, "bridge://app/webview/open/pageInit?url=http://localhost:8765/h5/approvalProcessInfo?id=7")
        val nested = shadowOf(list).nextStartedActivity
        assertEquals(ApprovalListActivity::class.java.name, nested.component!!.className)
        // from=app is appended to the page URL passed to the nested screen.
        assertEquals("http://localhost:8765/h5/approvalProcessInfo?id=7&from=app", nested.getStringExtra("url"))
        val detail = Robolectric.buildActivity(ApprovalListActivity::class.java, nested).setup().get()
        // back on the process page is handed to the page
        back(detail)
        // On the process page, back calls the page's callBackEvent, and the screen stays open.
        assertEquals("javascript:callBackEvent()", loaded(detail))
        assertFalse(detail.isFinishing)

        // the page reports an approval: the list reloads by its filters when it is on top again
        listScreen.pause()
        bridge(detail, "bridge://app/base/updateApprovalList/x")
        listScreen.resume()
        // The reload is a javascript: call into the list page.
        assertEquals("javascript:loadByFilterEvent()", loaded(list))

        // an attachment opens with a plain back
        bridge(detail, "bridge://app/webview/openFile/pageInit?url=http://localhost:8765/files/plan.docx")
        val file = shadowOf(detail).nextStartedActivity
        // Attachments get a fixed title.
        assertEquals("附件", file.getStringExtra("title"))
        val attachment = Robolectric.buildActivity(ApprovalListActivity::class.java, file).setup().get()
        assertEquals("http://localhost:8765/files/plan.docx?from=app", loaded(attachment))
        back(attachment)
        // An attachment screen simply closes on back.
        assertTrue(attachment.isFinishing)

        // back on the first list page closes the screen even with page history
        web(list).loadUrl(listUrl)
        // A history entry is pushed so the web view could go back; the screen still finishes
        // because it is on its first list URL.
        shadowOf(web(list).view as android.webkit.WebView).pushEntryToHistory("http://localhost:8765/h5/projectApprovalSearch")
        back(list)
        assertTrue(list.isFinishing)
    }
}
