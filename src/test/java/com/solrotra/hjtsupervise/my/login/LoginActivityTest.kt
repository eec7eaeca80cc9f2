/*
 * Drives the login screen under Robolectric and checks each outcome of a sign-in. A good password
 * stores the session and opens MainActivity, and a rejected one shows the server's message. A weak
 * password leads to ForgotPwdActivity, and an unknown device goes through an SMS check on a web
 * page. The helpers fill both fields, tick the agreement only when the button is still disabled,
 * and call the web view's client directly to act as the H5 page calling the app. After each step
 * the test inspects the requests read back through requestsTo, the latest toast, the latest dialog
 * and the activity that was started.
 */
package com.solrotra.hjtsupervise.my.login

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import backendstub.BackendStub
import com.google.gson.JsonParser
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.my.login.forgotpwd.ForgotPwdActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginActivityTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist before the test touches them.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.text(id: Int) = findViewById<EditText>(id)

    private fun LoginActivity.signIn(name: String, password: String) {
        text(R.id.editTextIdCard).setText(name)
        text(R.id.editTextPassword).setText(password)
        // The login button is enabled only once the agreement is ticked, so the agreement image is
        // tapped only while the button is still disabled.
        if (!findViewById<View>(R.id.buttonLogin).isEnabled) findViewById<View>(R.id.imgAgree).performClick()
        findViewById<View>(R.id.buttonLogin).performClick()
    }

    /**
     * The device id is read from shared preferences under the package name plus "TowFactorUuid".
     * The login request, the two-factor URL and the notice page must all carry this same value.
     */
    private fun LoginActivity.deviceId() = SharedPreXML(this).getString("$packageName.TowFactorUuid")

    /** The H5 page calls the app through a `bridge:` URL. */
    private fun bridge(web: X5WebView, action: String) =
        web.webViewClient.shouldOverrideUrlLoading(web, "bridge://app/base/$action")

    /**
     * The web view is expected to be the first child of content_layout; the cast throws if
     * anything else sits there first.
     */
    private fun webOf(root: View) = root.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView

    /**
     * getLatestDialog returns the most recently shown dialog, so this reads the dialog opened by
     * the last click.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun loginSavesTokenUserAndNameThenOpensMain() {
        val a = open()
        val button = a.findViewById<View>(R.id.buttonLogin)
        a.text(R.id.editTextIdCard).setText("nnadmin")
        a.text(R.id.editTextPassword).setText("Nn@12345")
        assertFalse(button.isEnabled) // agreement not ticked
        a.findViewById<View>(R.id.imgAgree).performClick()
        assertTrue(button.isEnabled)
        button.performClick()

        // single() also fails unless exactly one login request was sent. The password in the JSON
        // body is the uppercase hex MD5 of what was typed, here of "Nn@12345".
        val sent = JsonParser.parseString(requestsTo("V2/login").single().body).asJsonObject
        assertEquals(StringUtil.md5ToHex("Nn@12345").uppercase(), sent["password"].asString)
        assertEquals(a.deviceId(), sent["deviceId"].asString)
        assertTrue(sent["passwordStr"].asString.isNotEmpty()) // the stand-in decrypts it and compares
        assertTrue(LoginUtil.isLogin())
        assertEquals("南宁市监管员", LoginUtil.getLoginData()!!.accountName)
        // startedActivity gives the class name of the activity launched from a, or null when none
        // was launched.
        assertEquals(MainActivity::class.java.name, startedActivity(a))
        assertTrue(a.isFinishing)
        // With the cached field cleared, the second open() can show the name only if it was
        // persisted.
        LoginUtil.mHistoryName = null // read back from storage
        assertEquals("nnadmin", open().text(R.id.editTextIdCard).text.toString())
    }

    @Test
    fun failedLoginShowsTheServerMessage() {
        val a = open()
        a.signIn("nnadmin", "Nn@54321")
        assertEquals("用户名或密码错误", lastToast())
        assertFalse(LoginUtil.isLogin())
        assertNull(startedActivity(a))
        // A whitespace-only password disables the button again, so a blank does not count as
        // input.
        a.text(R.id.editTextPassword).setText(" ")
        assertFalse(a.findViewById<View>(R.id.buttonLogin).isEnabled)
        // gx: forgetting the password or registering is left to the platform staff
        a.findViewById<View>(R.id.textViewForgot).performClick()
        assertEquals("请联系桂建通平台工作人员重置密码", dialogText(R.id.widget_dialog_message))
        a.findViewById<View>(R.id.textRegister).performClick()
        assertTrue(dialogText(R.id.widget_dialog_message).startsWith("监管端APP暂不开放账号注册"))
    }

    @Test
    fun weakPasswordLeadsToTheResetScreen() {
        val a = open()
        // For this account the login answer leads to the weak-password dialog. Its positive button
        // then passes the login name on to the reset screen.
        a.signIn("13800000003", "123456")
        assertEquals("密码强度过低", dialogText(R.id.widget_dialog_title))
        assertEquals("您的密码强度过低，存在安全风险，请修改密码后重新登录", dialogText(R.id.widget_dialog_message))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.widget_dialog_positive).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ForgotPwdActivity::class.java.name, next.component!!.className)
        assertEquals("13800000003", next.getStringExtra("loginName"))
        assertFalse(LoginUtil.isLogin())
    }

    @Test
    fun newDeviceIsCheckedBySmsOnTheTwoFactorPage() {
        Robolectric.buildActivity(LoginActivity::class.java).setup().destroy() // a closed login screen takes no part
        val a = open()
        a.signIn("newdevice", "Dev@12345")
        val intent = shadowOf(a).nextStartedActivity
        val url = intent.getStringExtra("url")!!
        // The URL must begin with the host from Constants and carry the stored device id as uuid,
        // plus the phone and the account. Whatever follows businessUrl= is read further down.
        assertTrue(url, url.startsWith(Constants.Cont.uniCertiHost + "ent-approve-h5/#/pages/tow-factor/sms?uuid=" +
                a.deviceId() + "&phone=13800000004&account=newdevice&dataFrom=SUPERV_APP&plat=SUPERV_APP&businessUrl="))
        // Starting PublicWebviewActivity with the very intent that login produced shows that the
        // page loads exactly that URL.
        val page = Robolectric.buildActivity(PublicWebviewActivity::class.java, intent).setup().get()
        val web = webOf(page.window.decorView)
        assertEquals(url, shadowOf(web.view as WebView).lastLoadedUrl)

        // the page sends the SMS through the business URL it was given, then hands the code to the app
        val query = Uri.parse("q:/?" + url.substringAfter('?'))
        URL(Uri.decode(query.getQueryParameter("businessUrl")) + "?token=" + query.getQueryParameter("token")).readText()
        // lastSmsCode returns the newest code sent to this phone. Prefixing it with 0 gives a code
        // that cannot match, for the negative case.
        val code = BackendStub.lastSmsCode("13800000004")!!
        bridge(web, "towFactorSms/sms?code=0$code")
        assertEquals("验证码错误或已失效", lastToast())
        assertFalse(page.isFinishing)
        bridge(web, "towFactorSms/sms?code=$code")
        // Both attempts reach checkMessageOfDeviceMark, in order, wrong one first. Only the
        // correct code closes the page and completes login.
        assertEquals(listOf("0$code", code), requestsTo("checkMessageOfDeviceMark").map { it.query["verifyCode"] })
        assertEquals(a.deviceId(), requestsTo("checkMessageOfDeviceMark").last().query["deviceId"])
        assertTrue(page.isFinishing)
        assertTrue(LoginUtil.isLogin())
        assertEquals(MainActivity::class.java.name, startedActivity(a))
    }

    @Test
    fun noticeBannerIsShownAndHiddenByItsPage() {
        val a = open()
        var notice: Fragment? = null
        // the banner is added 300 ms after the screen opens
        for (i in 1..300) {
            notice = a.supportFragmentManager.findFragmentByTag("NoticeFragment")
            if (notice != null) break
            Thread.sleep(10)
            idle()
        }
        // The notice fragment is added hidden; only the page's openH5AlertView call shows it.
        assertTrue(notice!!.isHidden)
        val web = webOf(notice.requireView())
        assertEquals(Constants.Cont.webHost + "announcement?from=app&deviceId=${a.deviceId()}&dataFrom=SUPERV_APP",
                shadowOf(web.view as WebView).lastLoadedUrl)
        val container = a.findViewById<View>(R.id.noticeFragment_container)
        bridge(web, "openH5AlertView/x")
        // idle() lets the posted fragment transaction run before visibility is checked; the same
        // holds after the close call.
        idle()
        assertFalse(notice.isHidden)
        assertEquals(View.VISIBLE, container.visibility)
        bridge(web, "closeH5AlertView/x")
        idle()
        assertTrue(notice.isHidden)
        assertEquals(View.GONE, container.visibility)
    }
}
