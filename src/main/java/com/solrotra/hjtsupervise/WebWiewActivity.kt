/*
 * Shows a web page inside an X5 WebView, using the URL, title and header-visibility flag passed in
 * the launching intent. onInitView applies the title extras and button handlers, reads the login
 * token on an IO thread into the header map, and only then builds the WebView on the main thread.
 * The web and chrome clients update the title and progress bar, send payment-scheme links to
 * outside apps, and hold file-chooser callbacks. onActivityResult later hands the picked files to
 * whichever callback is waiting. The back key walks the page history before finishing, and
 * onDestroy detaches and destroys the view.
 */
package com.solrotra.hjtsupervise

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * des：加载H5页面
 */
open class WebWiewActivity : MyBaseActivity() {
    /**
     * Single-Uri upload callback from the older openFileChooser path; it stays set until
     * onActivityResult answers it and clears it.
     */
    private var mUploadCallbackBelowFive: ValueCallback<Uri>? = null
    /**
     * Multi-Uri upload callback from onShowFileChooser; onActivityResultAboveL answers it and
     * clears it.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mWebView: X5WebView? = null

    /**
     * Request code shared by openChooserActivity and onActivityResult, so only chooser results
     * reach the upload callbacks.
     */
    private val FILECHOOSER_RESULTCODE = 10000
    /**
     * Only URLs that begin with this prefix are loaded with the header map.
     */
    private val mAuthorizeUrl = "https://203.0.113.10:9052/authorize"
    /**
     * Extra request headers; filled on the IO thread before createWebView reads them on the main
     * thread.
     */
    val map: MutableMap<String, String> by lazy { LinkedHashMap<String, String>() }

    override fun setLayoutId() = R.layout.activity_h5_clause
    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        immersionBar
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)
            .init()
        getIntentData()
        initOnClick()
        window.setFormat(
                PixelFormat.TRANSLUCENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // 后台线程取出登录令牌，放入请求头后再创建WebView
        Observable.create(ObservableOnSubscribe<String> {
            // Runs on the IO scheduler, so the token lookup stays off the main thread.
            map["Authorization"] = LoginUtil.getToken()
            // The emitted value is ignored; the emission only signals that the header map is
            // ready.
            it.onNext("")
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: String) {
                    // Delivered on the main thread by observeOn, so creating the view and adding
                    // it to the layout happens on the UI thread.
                    createWebView()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    private fun createWebView() {
        mWebView = X5WebView(this, null)
        mWebView?.apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Index 0 puts the WebView behind the layout's other children, so views such as the
            // progress bar are drawn on top of it.
            this@WebWiewActivity.findViewById<FrameLayout>(R.id.content_layout).addView(this, 0)
            settings.javaScriptEnabled = true
            // Adds a marker to the default user agent so pages can tell they are running in this
            // app.
            settings.userAgentString = this.settings.userAgentString + " ymt/android"
        }
        val url: String? = intent.getStringExtra("url")
            // Authorization headers go only to the authorize URL; every other URL is loaded
            // without the map.
            if (url?.startsWith(mAuthorizeUrl)!!) {
                mWebView?.loadUrl(url, map)
            } else {
                mWebView?.loadUrl(url)
            }
        mWebView?.webViewClient = object : WebViewClient() {
            /**
             * 页面加载完毕
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.apply {
                    var title = view.title
                    // Caps the header title at 10 characters, e.g. a 14-character page title shows
                    // as its first 10 characters followed by "...".
                    if (title.length > 10) {
                        title = title.substring(0, 10) + "..."
                    }
                    this@WebWiewActivity.findViewById<TextView>(R.id.tv_title_text).text = title
                }
            }

            /**
             * 页面开始加载
             */
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shows the bar again on each new page, since onProgressChanged hides it at 100.
                findViewById<ProgressBar>(R.id.webView_progress_bar).visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                url.apply {

                    // WeChat pay links are opened by an outside app, and returning true keeps the
                    // WebView from loading them; if startActivity throws, a toast is shown and the
                    // URL falls through to the default handling.
                    if (startsWith("weixin://wap/pay?") || startsWith("http://weixin/wap/pay")) {
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(this)
                            )
                            startActivity(intent)
                            return true
                        } catch (e: Exception) {
                            toast("未检测到微信")
                        }
                    } else if (startsWith("alipays:") || startsWith("alipay")) {
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(this)
                            )
                            startActivity(intent)
                        } catch (e: Exception) {

                        }
                        // Alipay links return true whether or not the launch worked, so the
                        // WebView never tries to load the scheme itself.
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<ProgressBar>(R.id.webView_progress_bar).progress = newProgress
                // Progress 100 means the load is done, so the bar is hidden until the next
                // onPageStarted.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.webView_progress_bar).visibility = View.GONE
                }
            }

            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?
            ) {
                // Older chooser entry point; the callback is kept until the result comes back.
                mUploadCallbackBelowFive = uploadMsg
                openChooserActivity()
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                mFilePathCallback = filePathCallback
                openChooserActivity()
                // Returning true means the callback will be answered later, from
                // onActivityResultAboveL.
                return true
            }


        }
    }

    /**
     * 打开文件选择器
     */
    fun openChooserActivity() {
        // GET_CONTENT with CATEGORY_OPENABLE only returns URIs that can be opened as streams.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*" // 根据需要指定文件类型
        startActivityForResult(
            intent,
            FILECHOOSER_RESULTCODE
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no callback waiting, the result belongs to no upload and is dropped.
            if (null == mUploadCallbackBelowFive && null == mFilePathCallback) {
                return
            }
            // Cancelling or returning no intent gives null, which tells the page that no file was
            // chosen.
            val result: Uri? =
                if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            // The single-Uri callback is checked first and cleared after use, so one result never
            // answers it twice.
            if (mUploadCallbackBelowFive != null) {
                mUploadCallbackBelowFive?.onReceiveValue(result)
                mUploadCallbackBelowFive = null
            } else if (mFilePathCallback != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            }
        }
    }


    /**
     * Builds the URI array for the multi-file callback and always calls it once, with null when
     * nothing was picked.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILECHOOSER_RESULTCODE || mFilePathCallback == null) return
        var results: MutableList<Uri>? = null
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A single pick usually comes as dataString with no clipData, giving an array of one;
            // a multi-select fills clipData instead.
            val dataString = data.dataString
            val clipData = data.clipData
            results = ArrayList()
            if (clipData != null) {
                (0..clipData.itemCount - 1).forEach {
                    val item = clipData.getItemAt(it)
                    val uri = item.uri
                    results.add(uri)
                }
            }
            // dataString is added after any clip items, e.g. two clip items plus a dataString give
            // an array of three.
            if (dataString != null) results.add(Uri.parse(dataString))
        }

        // A cancel or an empty pick sends null instead of an empty array.
        if (results != null && results.size > 0) {
            mFilePathCallback?.onReceiveValue(results.toTypedArray())
        } else {
            mFilePathCallback?.onReceiveValue(null)
        }
        // Clearing the callback stops a later result from reaching one that was already answered.
        mFilePathCallback = null
    }

    private fun initOnClick() {
        findViewById<ImageButton>(R.id.btn_left_back).setOnClickListener {
            goBack()
        }
        findViewById<TextView>(R.id.textClose).setOnClickListener {
            finish()
        }
    }

    private fun goBack() {
        // The WebView is null until the token step has finished, so back just closes the screen
        // then.
        if (mWebView == null) {
            finish()
        } else if (mWebView?.canGoBack() == true) {
            mWebView?.goBack()
        } else {
            finish()
        }
    }

    private fun getIntentData() {
        // An empty or missing title leaves the layout's default text.
        var title: String? = intent.getStringExtra("title")
        if (StringUtil.isNotEmpty(title)) {
            // Elvis binds tighter than ">", so this reads as (length or 0) > 10; e.g. 12
            // characters become 10 plus "...".
            if (title?.length ?: 0 > 10) {
                title = title?.substring(0, 10) + "..."
            }
            findViewById<TextView>(R.id.tv_title_text).text = title
        }
        // The default here is false, but toActivity passes true unless the caller says otherwise,
        // so screens it opens hide the header by default.
        val noTitle: Boolean = intent.getBooleanExtra("noTitle", false)
        if (noTitle) {
            findViewById<View>(R.id.layoutTitleH5).visibility = View.GONE
        }
    }

    /**
     * 点击返回按钮
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed, so going back uses the page history first, like the
        // on-screen back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // Subclasses that override isStatusBarTransparent to return true skip this status-bar
        // setup.
        if (!isStatusBarTransparent()) {
            immersionBar
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarWithKitkatEnable(false)
                .init()
        }
    }

    open fun isStatusBarTransparent(): Boolean {
        return false
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the transition when this screen closes.
        overridePendingTransition(
            0,
            0
        )
    }

    override fun onDestroy() {
        try {
            // Detaching from the parent comes before destroy; any exception is swallowed so that
            // destroy still runs.
            findViewById<FrameLayout>(R.id.content_layout).removeView(mWebView)
            mWebView?.removeAllViews()
        } catch (e: Exception) {

        }
        mWebView?.destroy()
        super.onDestroy()
    }

    companion object {
        fun toActivity(
            context: Context?, url: String,
            title: String = "", noTitle: Boolean = true
        ) {
            val intent = Intent().apply {
                // Any URL that does not begin with "http" (which covers "https" too) is taken as
                // relative to Constants.Cont.webHost, e.g. "/news/1" becomes webHost followed by
                // "/news/1".
                putExtra("url", if (!url.startsWith("http")) Constants.Cont.webHost + url else url)
                putExtra("title", title)
                putExtra("noTitle", noTitle)
            }
            context?.toActivity(WebWiewActivity::class.java, intent)
        }
    }
}
