/*
 * Runs the bridge actions against an H5 fragment, the workbench tab of the main screen, reusing
 * the screen test's helpers and base-action check. Started activities, toasts and finishing all
 * belong to the main activity, not the fragment. The test also adds a second message fragment
 * pointing at another host and reads the headers of its first load. This checks that the token
 * header is attached only for the app's H5 host.
 */
package com.solrotra.hjtsupervise.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.view.inputmethod.InputMethodManager
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.home.message.MessageWebViewFragment
import com.solrotra.hjtsupervise.util.CopyFileUtile
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.webview.PDFWebViewActivity
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The `bridge:` calls of an H5 fragment: the workbench tab of the main screen. */
class BaseWebViewFragmentTest : AppTest() {

    /**
     * Logs in before opening tab 1, so the workbench loads with a session, and returns the host
     * activity with the tab's page view.
     */
    private fun workbench(): Pair<MainActivity, com.solrotra.hjtsupervise.widget.webview.X5WebView> {
        login()
        return mainTab(1).let { (main, tab) -> main to tab.requireView().web() }
    }

    @Test
    @Config(shadows = [PictureWebViewShadow::class])
    fun webviewNativeAndSystemActions() {
        val (main, web) = workbench()
        // The workbench URL carries from=app and a dataFrom parameter, and the session cookie must
        // match it.
        val url = H5 + "workbench?from=app&dataFrom=SUPERV_APP"
        assertEquals(url, web.lastUrl)
        assertTrue(cookieOf(url).contains("JSESSIONID=${LoginUtil.getToken()}"))
        // the token header goes to the app's H5 host only, not to a host whose name merely contains a word
        assertEquals(LoginUtil.getToken(), shadowOf(web.view as WebView).lastAdditionalHttpHeaders["Authorization"])
        val other = MessageWebViewFragment().apply { arguments = Bundle().apply { putString("url", "https://caihcloud.other.example/page") } }
        main.supportFragmentManager.beginTransaction().add(R.id.fragment_container, other).commitNow()
        // No headers at all are sent for the other host, so the recorded map is null rather than a
        // map missing Authorization.
        assertNull(shadowOf(other.requireView().web().view as WebView).lastAdditionalHttpHeaders)
        assertTrue(web.bridge("webview/close"))
        // As on the screen, a too-short path is consumed without closing anything.
        assertFalse(main.isFinishing)

        web.bridge("webview/open/pageInit?url=${H5}detail")
        var next = started(main)
        assertEquals(PublicWebviewActivity::class.java.name to H5 + "detail?from=app", next.component!!.className to next.getStringExtra("url"))
        web.bridge("webview/openFile/pageInit?url=${FILES}inspection-notice.pdf")
        next = started(main)
        // Unlike the .docx case below, the PDF URL goes to the viewer unchanged.
        assertEquals(PDFWebViewActivity::class.java.name to FILES + "inspection-notice.pdf", next.component!!.className to next.getStringExtra("pdfUrl"))
        web.bridge("webview/openFile/pageInit?url=${FILES}inspection-plan.docx")
        assertEquals(FILES + "inspection-plan.docx?from=app", started(main).getStringExtra("url"))
        web.bridge("native/photoViewer/x?imgList=" + Uri.encode("[\"${FILES}site-photo.png\"]"))
        assertEquals(arrayListOf(FILES + "site-photo.png"), started(main).getStringArrayListExtra("imgList"))
        web.bridge("native/photoViewer/x?imgList=[]")
        assertEquals("图片数量为0", lastToast())
        bindDownloadService()
        web.bridge("native/downloadFile/x?url=${FILES}inspection-plan.docx")
        val saved = File(CopyFileUtile.getSDPath(main), "inspection-plan.docx")
        // The download shares the screen test's wait, toast text and expected 1007-byte size.
        assertEquals("文件下载成功，保存地址为 $saved", waitFor { lastToast()?.takeIf { it.startsWith("文件") } })
        assertEquals(1007L, saved.length())

        web.bridge("system/call/x?tel=07712345678")
        assertEquals(Uri.parse("tel:07712345678"), started(main).data)
        web.bridge("system/call/x")
        assertEquals("手机号不正确", lastToast())
        web.bridge("system/Safari/pageInit?url=${FILES}inspection-notice.pdf")
        next = started(main)
        // Unlike the screen test, the fragment sends a PDF link to an outside viewer, with
        // from=app added.
        assertEquals(Intent.ACTION_VIEW to Uri.parse(FILES + "inspection-notice.pdf?from=app"), next.action to next.data)
        web.bridge("system/showSoftKeyBoard/x")
        assertTrue(shadowOf(main.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible)
        web.bridge("system/screenshot/x")
        // Relies on PictureWebViewShadow from the @Config above.
        assertTrue(screenshotSaved(main))
        web.bridge("webview/goBackList/x")
        // goBackList finishes the main activity that hosts the fragment.
        assertTrue(main.isFinishing)
    }

    @Test
    fun baseActions() {
        val (main, web) = workbench()
        // Login happens inside workbench, and the lambda lets the check log in again after its
        // logout step.
        checkBaseActions(web, main) { login() }
    }
}
