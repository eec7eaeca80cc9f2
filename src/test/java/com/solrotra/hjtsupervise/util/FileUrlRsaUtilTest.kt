/*
 * Checks URL signing and relative image loading against the test backend. signedText is a
 * top-level helper that PDFActivityTest also imports. It reads a URL's sign parameter and decrypts
 * it by calling the backend's private decrypt method through reflection. fixAttachmentRsaUrl
 * replaces an existing sign while keeping other parameters in order, and returns other hosts, bare
 * host addresses, empty and null input unchanged.
 */
package com.solrotra.hjtsupervise.util

import android.net.Uri
import android.widget.ImageView
import backendstub.BackendStub
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.base.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** What the stand-in (which holds the private key) reads from a URL's `sign`. */
fun signedText(url: Uri): String = BackendStub::class.java.getDeclaredMethod("decrypt", String::class.java)
    .apply { isAccessible = true }.invoke(BackendStub, url.getQueryParameter("sign")) as String

class FileUrlRsaUtilTest : AppTest() {

    @Test
    fun onlyAttachmentsOnListedHostsAreSigned() {
        val signed = Uri.parse(FileUrlRsaUtil.fixAttachmentRsaUrl("http://attach-b.example/a/b.png?x=1&sign=old&x=2"))
        assertEquals("http://attach-b.example/a/b.png", signed.buildUpon().clearQuery().build().toString())
        assertEquals(listOf("1", "2"), signed.getQueryParameters("x"))
        assertEquals(1, signed.getQueryParameters("sign").size)
        // The signed text is the path, a 13-digit number and the package name, joined by
        // underscores.
        assertTrue(signedText(signed).matches(Regex("/a/b\\.png_\\d{13}_com\\.solrotra\\.hjtsupervise")))
        for (url in listOf("http://localhost:8765/aigx/files/a.png", "http://attach-b.example/", "http://attach-b.example", "", null)) {
            assertEquals(url, FileUrlRsaUtil.fixAttachmentRsaUrl(url))
        }
        assertEquals("files/a.png", FileUrlRsaUtil.fixAttachmentRsaFilePath("files/a.png"))
    }

    @Test
    fun relativeImagePathsLoadFromTheApiHost() {
        val view = ImageView(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 80, 80) }
        GlideImageLoadUtil.getInstance().loadImageFromUrl("/files/msg/site-photo.png", view)
        // The request path shows a leading-slash path is resolved under the API host's aigx
        // prefix.
        waitFor { requestsTo("/aigx/files/msg/site-photo.png").firstOrNull() }
    }
}
