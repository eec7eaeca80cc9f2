package com.solrotra.hjtsupervise.base

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Picture
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.services.FileDownloadService
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.EditPassActivity
import com.solrotra.hjtsupervise.project.MyProjectActivity
import com.solrotra.hjtsupervise.project.ProjectActivity
import com.solrotra.hjtsupervise.project.detail.PDFActivity
import com.solrotra.hjtsupervise.util.CopyFileUtile
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.webview.PDFWebViewActivity
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.time.Duration

/**
 * The local test server's base URLs for H5 pages and served files. Paths are joined to them by
 * plain concatenation.
 */
const val H5 = "http://localhost:8765/h5/"
const val FILES = "http://localhost:8765/aigx/files/msg/"

/** The page's WebView inside a screen or fragment view (the X5 view over the system WebView under Robolectric). */
fun View.web(): X5WebView = findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView

/** The page calls `bridge://app/<path>`; the app's WebViewClient answers. */
fun X5WebView.bridge(path: String): Boolean = webViewClient.shouldOverrideUrlLoading(this, "bridge://app/$path")

/**
 * Reads through to the system WebView inside the X5 wrapper, so it shows both page loads and
 * javascript: callbacks injected by the app.
 */
val X5WebView.lastUrl: String? get() = shadowOf(view as android.webkit.WebView).lastLoadedUrl

/**
 * Falls back to an empty string when no cookie is stored, so contains checks fail instead of
 * throwing.
 */
fun cookieOf(url: String): String = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url) ?: ""

/** The activity [from] started last: its class name and the intent. */
fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity

/** Robolectric's WebView draws nothing: a page of 20x10 to take a screenshot of. */
@Implements(android.webkit.WebView::class)
class PictureWebViewShadow : ShadowWebView() {
    @Implementation
    fun capturePicture(): Picture = Picture().apply { beginRecording(20, 10); endRecording() }
}

/** The screenshot went to the gallery named "aa". */
fun screenshotSaved(context: Context): Boolean = shadowOf(context.contentResolver).insertStatements
    .any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI && it.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME) == "aa" }

/**
 * Runs the main looper until [get] gives a value. Downloads report through it in batches at intervals: the
 * last batch is let through too, since a batch still pending when the test ends would hold up later ones.
 */
fun <T> waitFor(get: () -> T?): T {
    // A 15-second wall-clock deadline, because download threads need real time to pass between
    // looper pumps.
    val end = System.currentTimeMillis() + 15000
    while (System.currentTimeMillis() < end) {
        // Each pass first advances the main looper by 20 ms of simulated time, then checks, then
        // sleeps 20 ms of real time for background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        get()?.let {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return it
        }
        Thread.sleep(20)
    }
    // Reached only when get stayed null for the whole deadline.
    throw AssertionError("timed out")
}

class BaseWebViewActivityTest : AppTest() {

    /**
     * The default URL already has a query, so the app's from=app parameter must be joined with &.
     */
    private fun page(url: String = H5 + "list?from=app"): PublicWebviewActivity =
        Robolectric.buildActivity(PublicWebviewActivity::class.java, Intent().putExtra("url", url)).setup().get()

    @Test
    fun webviewActionsAndSessionCookie() {
        login()
        val page = page()
        val web = page.window.decorView.web()
        assertEquals(H5 + "list?from=app", web.lastUrl)
        // The login token must be set as the JSESSIONID cookie for the H5 host.
        assertTrue(cookieOf(H5 + "list").contains("JSESSIONID=${LoginUtil.getToken()}"))
        // 少于三段的路径不处理
        assertTrue(web.bridge("webview/close"))
        assertFalse(page.isFinishing)

        web.bridge("webview/open/pageInit?url=${H5}detail?id=1")
        var next = started(page)
        assertEquals(PublicWebviewActivity::class.java.name, next.component!!.className)
        // The target comes from the url query parameter, with from=app added using & because it
        // already has a query.
        assertEquals(H5 + "detail?id=1&from=app", next.getStringExtra("url"))
        web.bridge("webview/openFile/pageInit?url=${FILES}inspection-notice.pdf")
        next = started(page)
        // A .pdf target opens the PDF viewer, and the URL is passed unchanged under pdfUrl.
        assertEquals(PDFWebViewActivity::class.java.name, next.component!!.className)
        assertEquals(FILES + "inspection-notice.pdf", next.getStringExtra("pdfUrl"))
        web.bridge("webview/openFile/pageInit?url=${FILES}inspection-plan.docx")
        // Other file types open the generic web screen, with from=app added using ? because the
        // URL had no query.
        assertEquals(FILES + "inspection-plan.docx?from=app", started(page).getStringExtra("url"))
        web.bridge("webview/goBackList/x")
        assertTrue(page.isFinishing)
    }

    @Test
    fun nativeActions() {
        login()
        val page = page()
        val web = page.window.decorView.web()
        bindDownloadService()
        web.bridge("native/downloadFile/x?url=${FILES}inspection-plan.docx")
        val saved = File(CopyFileUtile.getSDPath(page), "inspection-plan.docx")
        // The toast starting with 文件 signals completion and names the saved path. The saved size
        // must match the 1007-byte served file.
        assertEquals("文件下载成功，保存地址为 $saved", waitFor { lastToast()?.takeIf { it.startsWith("文件") } })
        assertEquals(1007L, saved.length())
        web.bridge("native/shareFile/x?url=${FILES}site-photo.png&filename=site-photo.png")
        // Sharing downloads first, so the start is awaited. The chooser wraps the ACTION_SEND
        // intent in EXTRA_INTENT, and the stream is offered through the app's FileProvider.
        val share = waitFor { shadowOf(page).nextStartedActivity }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.solrotra.hjtsupervise.fileprovider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        // imgList is a JSON array of URLs, URL-encoded into the query. An empty array starts
        // nothing and shows a zero-count toast instead.
        web.bridge("native/photoViewer/x?imgList=" + Uri.encode("[\"${FILES}site-photo.png\"]"))
        assertEquals(arrayListOf(FILES + "site-photo.png"), started(page).getStringArrayListExtra("imgList"))
        web.bridge("native/photoViewer/x?imgList=[]")
        assertEquals("图片数量为0", lastToast())

        web.bridge("native/uploadFile/x")
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(page.cacheDir, "note.txt").apply { writeText("hello") }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        val upload = requestsTo("app/file/upload/single").single()
        assertTrue(upload.body.contains("hello"))
        assertEquals("上传完成", lastToast())
        // The callback passes the file name, the server URL, then the relative path. The \1
        // back-reference forces that path to equal the one captured from the URL.
        assertTrue(web.lastUrl!!.matches(Regex("javascript:callBackUploadFileFunc\\('note.txt','http://localhost:8765/aigx/(files/upload/\\w+\\.txt)','\\1'\\)")))
    }

    @Test
    @Config(shadows = [PictureWebViewShadow::class])
    fun systemActions() {
        login()
        val page = page()
        val web = page.window.decorView.web()
        // tel becomes a tel: URI. Without it the action only shows a toast.
        web.bridge("system/call/x?tel=07712345678")
        assertEquals(Uri.parse("tel:07712345678"), started(page).data)
        web.bridge("system/call/x")
        assertEquals("手机号不正确", lastToast())
        web.bridge("system/Safari/pageInit?url=${H5}help")
        val view = started(page)
        assertEquals(Intent.ACTION_VIEW to Uri.parse(H5 + "help?from=app"), view.action to view.data)
        web.bridge("system/Safari/pageInit?url=${FILES}inspection-notice.pdf")
        // On this screen a PDF link starts nothing outside the app. The fragment test expects a
        // VIEW intent for the same link.
        assertNull(shadowOf(page).nextStartedActivity)
        web.bridge("system/showSoftKeyBoard/x")
        assertTrue(shadowOf(page.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible)
        web.bridge("system/screenshot/x")
        // Relies on PictureWebViewShadow from the @Config above to give the capture an image.
        assertTrue(screenshotSaved(page))
    }

    @Test
    fun baseActions() {
        login()
        val page = page()
        checkBaseActions(page.window.decorView.web(), page) { login() }
    }
}

/** Records the EventBus events' codes. */
class EventLog {
    val codes = mutableListOf<Int>()

    @Subscribe
    fun onEvent(msg: MessageEvent) {
        codes.add(msg.code)
    }
}

/** The `base/...` calls, the same for H5 screens and H5 fragments hosted by [host]; starts logged in. */
fun checkBaseActions(web: X5WebView, host: Activity, login: () -> Unit) {
    // Pairs each action with the screen it must start. An action without a slash gets /x appended
    // to fill the path, and one with a slash is sent as written.
    val opens = listOf(
        "projectNameSearch" to ProjectActivity::class.java, "contractNameSearch" to ProjectActivity::class.java,
        "workerNameSearch" to PublicWebviewActivity::class.java, "changePassword" to EditPassActivity::class.java,
        "versionInfo" to AboutActivity::class.java, "followProjectList" to MyProjectActivity::class.java,
        "openContract/pageInit?url=${FILES}inspection-notice.pdf" to PDFActivity::class.java)
    for ((action, screen) in opens) {
        web.bridge("base/" + if ("/" in action) action else "$action/x")
        val next = started(host)
        // The action doubles as the failure message, so a wrong screen names the call that caused
        // it.
        assertEquals(action, screen.name, next.component!!.className)
        // Extras differ by action: only contractNameSearch sets the contractor flag, and the PDF
        // contract URL gains from=app.
        when (action) {
            "contractNameSearch" -> assertTrue(next.getBooleanExtra("isContractorUnitName", false))
            "workerNameSearch" -> assertEquals(H5 + "workerSearch?from=app", next.getStringExtra("url"))
            "projectNameSearch" -> assertFalse(next.hasExtra("isContractorUnitName"))
            else -> if (screen == PDFActivity::class.java) assertEquals(FILES + "inspection-notice.pdf?from=app", next.getStringExtra("pdfUrl"))
        }
    }
    // An account name containing a double quote tests how the JSON is escaped inside the JS string
    // callback.
    LoginUtil.saveLoginData(data = LoginUtil.getLoginData()!!.apply { accountName = "甲\"乙" })
    web.bridge("base/getUserInfo/x")
    assertTrue(web.lastUrl!!.startsWith("javascript:callBackUserInfoFunc('{") && web.lastUrl!!.contains("\"loginName\":\"gxadmin\""))
    // the JS string holds the JSON as written: its backslashes are escaped
    assertTrue(web.lastUrl!!.contains("\"accountName\":\"甲\\\\\"乙\""))
    // a page on another host gets no user data
    web.loadUrl("https://portal.example/page")
    web.bridge("base/getUserInfo/x")
    // The foreign page stays the last URL, which shows no callback was loaded.
    assertEquals("https://portal.example/page", web.lastUrl)
    web.bridge("base/getUserOrgType/x")
    // The org type reads 1 while logged in and 0 after logout below.
    assertEquals("javascript:callBackOrgTypeFunc('1')", web.lastUrl)
    val cached = File(host.cacheDir, "old.tmp").apply { writeText("x") }
    // clearCache must delete the planted file under the cache directory and show a toast.
    web.bridge("base/clearCache/x")
    assertEquals("清空成功", ShadowToast.getTextOfLatestToast())
    assertFalse(cached.exists())

    val events = EventLog()
    // Registered just before the two calls, so codes holds only their events, in firing order.
    EventBus.getDefault().register(events)
    web.bridge("base/updateApprovalList/x")
    web.bridge("base/logOut/x")
    assertEquals(listOf(EventCode.UPDATE_APPROVAL_LIST, EventCode.LOGIN_STATUS_CHANGE), events.codes)
    assertFalse(LoginUtil.isLogin())
    web.bridge("base/getUserOrgType/x")
    assertEquals("javascript:callBackOrgTypeFunc('0')", web.lastUrl)
    login()
    web.bridge("base/relogin/x")
    // relogin ends a fresh session again.
    assertFalse(LoginUtil.isLogin())
}
