/*
 * Checks, under Robolectric, both PDF screens built with pdfUrl and title extras. The URL each web
 * view last loaded must be the bundled viewer page, with the file passed URL-encoded as its file
 * parameter. That file keeps its address and gains a sign parameter whose decrypted text starts
 * with the file path. Without an address, the screen shows a toast and finishes.
 */
package com.solrotra.hjtsupervise.project.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.base.lastUrl
import com.solrotra.hjtsupervise.base.web
import com.solrotra.hjtsupervise.util.signedText
import com.solrotra.hjtsupervise.widget.webview.PDFWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Both PDF screens (PDFActivity, PDFWebViewActivity) show the file in the app's viewer page. */
class PDFActivityTest : AppTest() {

    @Test
    fun bothScreensOpenTheViewerWithTheSignedFile() {
        val url = "http://attach-a.example/files/contract.pdf"
        for (screen in listOf<Class<out Activity>>(PDFActivity::class.java, PDFWebViewActivity::class.java)) {
            val pdf = Robolectric.buildActivity(screen, Intent().putExtra("pdfUrl", url).putExtra("title", "合同详情")).setup().get()
            val loaded = pdf.window.decorView.web().lastUrl!!
            val viewer = "file:///android_asset/pdfjs/web/viewer.html?file="
            assertTrue(loaded, loaded.startsWith(viewer))
            // Uri.decode undoes the encoding of the file parameter; the address is then compared
            // with its query cleared, so only the query may differ.
            val file = Uri.parse(Uri.decode(loaded.removePrefix(viewer)))
            assertEquals(url, file.buildUpon().clearQuery().build().toString())
            assertTrue(signedText(file).startsWith("/files/contract.pdf_"))
        }
        // Opening the asset proves the viewer page both screens point at ships with the app.
        RuntimeEnvironment.getApplication().assets.open("pdfjs/web/viewer.html").close()
    }

    @Test
    fun withoutAddressItSaysSoAndCloses() {
        val pdf = Robolectric.buildActivity(PDFActivity::class.java).setup().get()
        assertEquals("PDF地址无效，请稍后重试", lastToast())
        assertTrue(pdf.isFinishing)
    }
}
