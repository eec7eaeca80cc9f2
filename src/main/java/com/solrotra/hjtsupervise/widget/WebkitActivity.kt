/*
 * Hosts a web page in a WebView that is built at runtime inside the content_layout frame, along
 * with a title bar, a progress bar and back and close buttons. onInitView first reads the intent
 * extras. It then stores the login token in map on an IO thread and creates the WebView back on
 * the main thread, so mWebView exists only after that emission. When the page asks for a file, its
 * callback is kept in uploadMessage or uploadMessageAboveL and the base class picker popup is
 * shown; onActivityResult or dimissPop later answers that callback and clears it. Before loading,
 * syncCookie replaces session cookies and, for web host URLs, puts the token in a JSESSIONID
 * cookie.
 */
package com.solrotra.hjtsupervise.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseSelectImgActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.FileUtil
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

class WebkitActivity : BaseSelectImgActivity() {
    private lateinit var mWebView: WebView
    private var mfileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Single-Uri callback stored by the openFileChooser variants; set to null once answered so it
     * is not invoked again.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Array callback stored by onShowFileChooser; like uploadMessage, it is cleared right after it
     * is answered.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    private val FILECHOOSER_RESULTCODE_5 = 12
    private val FILECHOOSER_RESULTCODE = 13
    /**
     * Written by the page through the "app" bridge. While it is true, goBack returns at once, so
     * the title back button, the hardware back key and the backtooc link all do nothing.
     */
    var mBigPictureStatus = false
    /**
     * Holds the token subscription so onDestroy can dispose it, and createWebView then does not
     * run for a destroyed activity if the emission has not arrived yet.
     */
    private var mDisposable: Disposable? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_h5_clause
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        immersionBar.statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f).init()
        getIntentData()
        initOnClick()
        window.setFormat(PixelFormat.TRANSLUCENT) //translucent 半透明
        //将视窗体的布局显示模式设置为 SOFT_INPUT_ADJUST_RESIZE，就会在显示视窗键盘的时候，（尽量）将视窗的大小调整为除去键盘 后所（剩）余下的画面。
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // The emitter calls onNext once and never onComplete. The WebView is built in onNext, on
        // the main thread, because a WebView must be created on the UI thread.
        Observable.create(ObservableOnSubscribe<String> { e ->
            map["Authorization"] = LoginUtil.getToken()
            e.onNext("")
        })
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onNext(t: String) {
                    createWebView()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    companion object {
        fun toActivity(
            context: Context?,
            url: String,
            title: String = "",
            noTitle: Boolean = true
        ) {
            val intent = Intent()
            intent.putExtra("url", if (!url.startsWith("http")) Constants.Cont.webHost + url else url)
            intent.putExtra("title", title)
            intent.putExtra("noTitle", noTitle)
            context?.toActivity(WebkitActivity::class.java, intent)
        }
    }

    private fun createWebView() {
        // Added at index 0 of the frame so it is drawn first, beneath the progress bar and any
        // other children of content_layout.
        mWebView = WebView(this)
        mWebView.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        val layout = findViewById<FrameLayout>(R.id.content_layout)
        layout.addView(mWebView, 0)
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        // The page calls app.getPictureStatusByJs(...) through this object. The annotation is
        // required; without it the method is not visible to JavaScript.
        mWebView.addJavascriptInterface(object : Any() {
            //js交互方法，必须使用此注解
            @JavascriptInterface
            fun getPictureStatusByJs(status: String) {
                LogUtils.d("getPictureStatusByJs", status)
                // Exact match: only "1" sets true, and any other string, such as "true" or " 1",
                // clears it.
                mBigPictureStatus = "1" == status
            }
        }, "app") //"app"是js中的变量

        val url = intent.getStringExtra("url")
        mWebView.webViewClient = object : WebViewClient() {
            // The bar is shown again at every page start and is hidden by onProgressChanged when
            // progress reaches 100.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val progressBar = findViewById<ProgressBar>(R.id.webView_progress_bar)
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (view != null) {
                    // A title longer than 10 characters keeps its first 10 plus "...", so a
                    // 14-character title shows 13 characters and a 10-character title is
                    // unchanged. This overwrites the title set from the intent once a page
                    // finishes.
                    var title = view.title
                    if (title != null && title.length > 10) {
                        title = title.substring(0, 10) + "..."
                    }
                    val tvTitle = findViewById<TextView>(R.id.tv_title_text)
                    tvTitle.text = title
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme != null) {
                    LogUtils.d("shouldOverrideUrlLoading", uri.scheme!!)
                }
                if (uri.scheme == "backtooc") {
                    if (uri.authority == "backButtonClick") {
                        goBack()
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                val progressBar = findViewById<ProgressBar>(R.id.webView_progress_bar)
                progressBar.progress = newProgress
                // The bar is hidden only at exactly 100, and onPageStarted shows it again for the
                // next load.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // Only the web host's pages are granted location, and false means the grant is not
                // remembered, so each request asks again.
                callback?.invoke(origin, isWebHost(origin ?: ""), false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {

                // Returning true tells the WebView the app will answer filePathCallback later; it
                // must be answered once, with null when cancelled, before the page can open
                // another chooser.
                uploadMessageAboveL = filePathCallback
                mfileChooserParams = fileChooserParams
                getJSPhotoNums()
                showAtLocation(mWebView)
                return true
            }

            // WebViews older than Lollipop find these openFileChooser variants by name and
            // signature instead of calling onShowFileChooser. Each one stores the single-Uri
            // callback and opens the same picker.
            fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String
            ) {
                this@WebkitActivity.uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                this@WebkitActivity.uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }

            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {
                this@WebkitActivity.uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                LogUtils.d(
                    "Console",
                    "message = " + consoleMessage?.message() + "lineNumber" + consoleMessage?.lineNumber() + "messageLevel" + consoleMessage?.messageLevel()
                )
                return super.onConsoleMessage(consoleMessage)
            }
        }
        if (url != null) {
            loadUrl(url)
        }
    }


    private fun getJSPhotoNums() {
    }

    val map: MutableMap<String, String> by lazy { mutableMapOf<String, String>() }
    /**
     * Returns at once when no page callback is pending. A result other than RESULT_OK answers both
     * callbacks with null and clears them. Gallery results arrive as a path list under
     * "select_result"; camera results are read from tempFile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            uploadMessageAboveL?.let {
                it.onReceiveValue(null)
                uploadMessageAboveL = null
            }

            uploadMessage?.let {
                it.onReceiveValue(null)
                uploadMessage = null
            }
            return
        }

        var result: Uri? = null
        if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            val resultPhotos = data!!.getStringArrayListExtra("select_result")
            if (resultPhotos != null) {
                onActivityResultAboveL(resultPhotos)
            }

        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_CAREMA) {
            // The camera writes to tempFile. result stays null when that file does not exist, and the
            // page is then answered with null.
            val filePath = FileUtil.getRealFilePathFromUri(
                this, Uri.fromFile(tempFile)
            )
            if (hasFile(filePath)) {
                result = Uri.fromFile(File(filePath))
            }
            // The array callback, when pending, gets a one-element array, or null when no file was
            // found; otherwise the single-Uri callback gets result directly.
            if (uploadMessageAboveL != null) {
                val results = result?.let { arrayOf(it) }
                uploadMessageAboveL?.let {
                    it.onReceiveValue(results)
                }
                uploadMessageAboveL = null
            } else {
                uploadMessage?.let {
                    it.onReceiveValue(result)
                    uploadMessage = null
                }
            }
        }
    }

    private fun pushToJs(pictureDegree: Int) {
        LogUtils.d("获取图片角度", pictureDegree)
        mWebView.loadUrl("javascript:getPhoto($pictureDegree)")
    }

    private fun onActivityResultAboveL(pathList: ArrayList<String>) {
        val results = mutableListOf<Uri>()
        for (filePath in pathList) {
            val uri = Uri.fromFile(File(filePath))
            results.add(uri)
            uploadMessage?.let {
                if (uploadMessage != null) {
                    it.onReceiveValue(Uri.fromFile(File(filePath)))
                }
            }

        }
        if (uploadMessageAboveL != null) {
            // An empty list answers the array callback with null rather than an empty array.
            if (results.size > 0) {
                val uris = results.toTypedArray()
                uploadMessageAboveL?.let {
                    it.onReceiveValue(uris)
                }
            } else {
                uploadMessageAboveL?.onReceiveValue(null)
            }
            uploadMessageAboveL = null
        } else if (uploadMessage != null) {
            // The single-Uri callback was already sent each path inside the loop, so here it is
            // only cleared.
            uploadMessage = null
        }
    }

    private fun initOnClick() {
        //返回
        findViewById<ImageButton>(R.id.btn_left_back).setOnClickListener { goBack() }
        //关闭
        findViewById<TextView>(R.id.textClose).setOnClickListener {
            finish()
        }
    }

    /**
     * Goes back through the WebView history while there is any, and otherwise closes the activity.
     * The isInitialized check covers a back press that comes before the token emission has created
     * the WebView.
     */
    private fun goBack() {
        if (mBigPictureStatus) {
            return
        }
        if (this::mWebView.isInitialized && mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    private fun closeBigPictureByJs() {
        mWebView.loadUrl("javascript:callListEvent('" + "aaaaaaaa" + "')")
    }

    private fun getIntentData() {
        var title = intent.getStringExtra("title")
        if (StringUtil.isNotEmpty(title)) {
            if (title != null) {
                if (title.length > 10) {
                    title = title.substring(0, 10) + "..."
                }
            }
            val tvTitle = findViewById<TextView>(R.id.tv_title_text)
            tvTitle.text = title
        }
        val noTitle = intent.getBooleanExtra("noTitle", false)
        if (noTitle) {
            findViewById<View>(R.id.layoutTitleH5).visibility = View.GONE
        }
    }

    /**
     * The back key is always consumed, so the system default back never runs; with the big picture
     * open, pressing it does nothing at all.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // The immersion bar settings are reapplied on every onStart, with fitsSystemWindows and
        // keyboardEnable added to those set in onInitView.
        immersionBar.fitsSystemWindows(true)
            .keyboardEnable(true)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarWithKitkatEnable(false)
            .init()
    }

    override fun finish() {
        super.finish()
        // Zero animation resources turn off the closing transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        try {
            // If the WebView was never created, reading mWebView here throws, and the empty catch
            // swallows it so that dispose and the guarded destroy below still run.
            val layout = findViewById<FrameLayout>(R.id.content_layout)
            layout.removeView(mWebView)
            mWebView.removeAllViews()
        } catch (e: Exception) {
        }
        mDisposable?.dispose()
        if (this::mWebView.isInitialized) mWebView.destroy()
        super.onDestroy()
    }

    /**
     * Hook from the base class picker; it answers any pending callback with null and clears it,
     * the same as a cancelled activity result, so the page can open the chooser again.
     */
    override fun dimissPop() {
        uploadMessageAboveL?.let {
            it.onReceiveValue(null)
            uploadMessageAboveL = null
        }

        uploadMessage?.let {
            it.onReceiveValue(null)
            uploadMessage = null
        }
    }

    fun hasFile(path: String): Boolean {
        // An exception from File or exists() is reported as no file.
        return try {
            val file = File(path)
            file.exists()
        } catch (e: Exception) {
            false
        }
    }


    private fun loadUrl(url: String) {
        syncCookie(url)
        mWebView.loadUrl(url)
    }

    /**
     * All session cookies are removed first, so a token from an earlier login is not kept. Only
     * web host URLs then get the token, once as a host-only cookie and once with a Domain
     * attribute so that other hosts under that domain receive it as well.
     */
    fun syncCookie(url: String) {
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null)
            cookieManager.flush()
        } else {
            cookieManager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        }
        if (isWebHost(url)) {
            val token = String.format("JSESSIONID=%s", LoginUtil.getToken())
            cookieManager.setCookie(url, "$token; Path=/")
            cookieManager.setCookie(url, "$token; Domain=.portal.example; Path=/")
        }
        // The read-back confirms the cookie is present without logging its value.
        val result = cookieManager.getCookie(url)
        // the cookie carries the session token, so only its presence is logged
        LogUtils.d("cookies", if (result.isNullOrEmpty()) "none" else "set")
        // Writes the cookie store to disk: CookieSyncManager before Lollipop, flush from Lollipop
        // on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
    }

    /**
     * The host check is left to Constants.Cont, which both the cookie setup and the geolocation
     * prompt use.
     */
    private fun isWebHost(url: String): Boolean = Constants.Cont.isWebHostUrl(url)
}
