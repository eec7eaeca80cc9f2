/*
 * Checks that hosts saved on ChangeHostUrlActivity steer later work: the API host decides the
 * login request paths, the certification host decides the two-factor page, and the H5 host decides
 * the pages that are opened. Each activity is reopened to read back what was stored, and a blank
 * API field returns to Constants.BASE_HOST.
 */
package com.solrotra.hjtsupervise

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ChangeHostUrlActivityTest : AppTest() {

    /**
     * Builds, starts and resumes a fresh activity, so its fields show what is currently saved.
     */
    private fun open() = Robolectric.buildActivity(ChangeHostUrlActivity::class.java).setup().get()

    private fun Activity.edit(id: Int) = findViewById<EditText>(id)

    @Test
    fun savedHostsServeLaterCallsPagesAndTwoFactor() {
        var a = open()
        assertEquals(Constants.BASE_HOST, a.edit(R.id.edit).text.toString())
        assertEquals("http://localhost:8765/h5/", a.edit(R.id.editWebHost).text.toString())
        a.edit(R.id.edit).setText("http://localhost:8765/other/")
        a.findViewById<View>(R.id.btnHost).performClick()
        // Saving closes the screen.
        assertTrue(a.isFinishing)
        signIn("gxadmin", "Gx@12345")
        // The login path comes from the saved host: the base path /other/ is the prefix of
        // app/superv/account/V2/login.
        assertEquals("/other/app/superv/account/V2/login", requestsTo("V2/login").single().path)

        a = open()
        assertEquals("http://localhost:8765/other/", a.edit(R.id.edit).text.toString())
        a.findViewById<View>(R.id.RadioButton1).performClick() // 测试环境:http://localhost:8765/aigx/
        assertEquals("http://localhost:8765/aigx/", a.edit(R.id.edit).text.toString())
        assertEquals("http://localhost:8765/aigx/const-supervisor-app-h5/", a.edit(R.id.editWebHost).text.toString())
        a.edit(R.id.editUniCerti).setText("http://localhost:8765/uc2/")
        a.findViewById<View>(R.id.btnHost).performClick()

        // the two-factor page is on the saved certification host, its SMS call on the saved API host
        val login = signIn("newdevice", "Dev@12345")
        // The newdevice login leads to the two-factor page, which is opened as an activity with a
        // url extra.
        val url = shadowOf(login).nextStartedActivity.getStringExtra("url")!!
        assertTrue(url, url.startsWith("http://localhost:8765/uc2/ent-approve-h5/"))
        // The API host appears URL-encoded twice inside the page URL, so the test encodes it twice
        // to match.
        assertTrue(url, url.contains(URLEncoder.encode(URLEncoder.encode("http://localhost:8765/aigx/app/", "UTF-8"), "UTF-8")))
        // H5 pages are on the saved H5 host
        a = open()
        // Surrounding spaces are trimmed before the path is added to the H5 host.
        a.edit(R.id.evUrl).setText(" notice ")
        a.findViewById<View>(R.id.btnOpenUrl).performClick()
        val page = shadowOf(a).nextStartedActivity
        assertEquals(PublicWebviewActivity::class.java.name, page.component!!.className)
        assertEquals("http://localhost:8765/aigx/const-supervisor-app-h5/notice", page.getStringExtra("url"))

        // a blank API field saves blank: requests and the screen are back on the default host
        a.edit(R.id.edit).setText("http://localhost:8765/other/")
        a.findViewById<View>(R.id.btnHost).performClick()
        a = open()
        a.edit(R.id.edit).setText("")
        a.findViewById<View>(R.id.btnHost).performClick()
        assertEquals(Constants.BASE_HOST, open().edit(R.id.edit).text.toString())
        signIn("gxadmin", "Gx@12345")
        // last() takes this newest login, since the earlier ones are still in BackendStub's
        // request list.
        assertEquals("/aigx/app/superv/account/V2/login", requestsTo("V2/login").last().path)
    }
}
