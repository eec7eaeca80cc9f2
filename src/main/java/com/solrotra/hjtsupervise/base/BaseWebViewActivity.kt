/*
 * Hosts a web page in an X5WebView that is built only after the login token has been read on an IO
 * thread, and turns any navigation to a URL with the bridge scheme into a native action instead of
 * a page load. dealWithSpecialUrl routes such a URL by its first path segment to the webview,
 * native, system, base or navbar handlers. Those handlers open activities, download, share or
 * upload files, dial numbers, or answer the page by loading javascript: URLs that call its
 * callback functions. File choosers opened by the page are held as pending callbacks until
 * onActivityResult or dimissPop answers them and clears them. Subclasses supply the title view and
 * may override the load hooks, back handling, and the open, system, webview and native handlers.
 */
package com.solrotra.hjtsupervise.base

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
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast

import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.network.UploadUtils
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.EditPassActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.MyProjectActivity
import com.solrotra.hjtsupervise.project.ProjectActivity
import com.solrotra.hjtsupervise.project.detail.PDFActivity
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.CallPhoneUtil
import com.solrotra.hjtsupervise.util.Checker
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.CopyFileUtile
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.FileUrlRsaUtil
import com.solrotra.hjtsupervise.util.FileUtil
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.PictureUtil
import com.solrotra.hjtsupervise.util.ShareMultiImageToWeChatUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.webview.PDFWebViewActivity
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_base_webview.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * Description: webview基类
 */
abstract class BaseWebViewActivity : BaseSelectImgActivity() {

    /**
     * Callback from onShowFileChooser; it is answered with an array of Uris or with null, then set
     * to null so that a later result cannot reach it.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Params from the last onShowFileChooser call, stored alongside uploadMessageAboveL.
     */
    private var mfileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Single-Uri callback, set only when the page goes through the openFileChooser entry point.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Set to false by onPageStarted and to true by onPageFinished, so it stays false while a page
     * is loading.
     */
    var mIsPageLoadFinsh = false

    /**
     * When true, bridge webview/open URLs load in this same view; otherwise they go to
     * onLoadNewUrl. It is read from the innerOpenWebView extra, so it stays false when that extra
     * is absent.
     */
    var mIsInnerOpenWebView = false
    var mBigPictureStatus = false

    /**
     * Assigned only in createWebView, which runs after the asynchronous token read, so any access
     * before then throws.
     */
    protected lateinit var mWebView: X5WebView
    protected var mTitleView: View? = null
    /**
     * Set to true when the page sends base/towFactorSms; nothing in this class resets it.
     */
    var mIsTowFacetorSmsPage = false
    /**
     * Filled with the Authorization token on the IO thread in onInitView, before createWebView
     * runs.
     */
    val map by lazy { mutableMapOf<String, String>() }

    /**
     * Receives page titles cut to ten characters plus an ellipsis, both from onPageFinished and
     * from getIntentData.
     */
    abstract fun setTitleText(title: String?)

    abstract fun setTitleLayout()

    override fun setLayoutId(): Int {
        return R.layout.activity_base_webview
    }

    /**
     * 处理特殊url
     */
    open fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        // Called for webview/open when mIsInnerOpenWebView is false and for non-PDF openFile
        // links. Neither caller reads the returned value, so the default does nothing.
        return true
    }

    /**
     * Runs after both clients are set and before the intent url loads, so overrides can adjust
     * mWebView before the first request.
     */
    open fun initWebView() {}

    /**
     * 页面开始加载
     */
    open fun onLoadStarted(url: String?) {

    }

    /**
     * Runs after the title has been set and mIsPageLoadFinsh has become true.
     */
    open fun onLoadFinished(url: String?) {

    }

    /**
     * 右边文字
     */
    open fun onRightTextNavButton(text: String, callback: String) {

    }

    /**
     * setTitleLayout must come before getIntentData, because getIntentData calls setTitleText and
     * may hide layoutTitle.
     */
    override fun onInitView(savedInstanceState: Bundle?) {

        setSwipeBackEnable(false)
        getImmersionBar()
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init()


        setTitleLayout()

        getIntentData()

        initOnClick()

        window.setFormat(PixelFormat.TRANSLUCENT)

        //隐藏软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The token is read on Schedulers.io and createWebView runs on the main thread in onNext.
        // onError is empty, so if the token read throws, no web view is ever created.
        Observable.create(ObservableOnSubscribe<String> { e ->
            map["Authorization"] = LoginUtil.getToken()
            e.onNext("")
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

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

    private fun createWebView() {
        // Creates the CookieSyncManager instance that syncCookie later fetches through getInstance
        // on API levels below 21.
        CookieSyncManager.createInstance(this@BaseWebViewActivity)

        mWebView = X5WebView(this)
        mWebView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val content = findViewById<FrameLayout>(R.id.content_layout)
        // Index 0 places the web view first in content_layout, so the layout's other children draw
        // above it.
        content.addView(mWebView, 0)

        val webSettings = mWebView.settings

        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true)
        // LOAD_NO_CACHE makes every resource come from the network, even though app cache is
        // enabled on the line above.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE // 关闭webview中缓存

        mWebView.requestFocusFromTouch()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }

        mWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap)
                mIsPageLoadFinsh = false
                // The bar is shown again for each new page and hidden by onProgressChanged when
                // progress reaches 100.
                webView_progress_bar.visibility = View.VISIBLE
                onLoadStarted(url)
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                if (webView == null) {
                    return
                }

                // The title is trimmed for the bar: a 17-character title keeps its first 10
                // characters and gets "..." added, giving 13; a title of 10 characters or fewer is
                // kept as is.
                var webTitle = webView.title
                if (webTitle.length > 10)
                    webTitle = webTitle.substring(0, 10) + "..."
                setTitleText(webTitle)
                mIsPageLoadFinsh = true
                onLoadFinished(url)
            }

            // Newer request-based path. Only the bridge scheme is handled natively, and
            // dealWithSpecialUrl returns true so the page does not navigate.
            override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
                LogUtils.i("shouldOverrideUrlLoading 1 url -> " + request?.url)
                val uri = request?.url
                return if (uri != null && uri.scheme == "bridge") {
                    dealWithSpecialUrl(uri)
                } else {
                    super.shouldOverrideUrlLoading(webView, request)
                }
            }

            // Older string-based path, kept in line with the request-based one above so that both
            // routes treat bridge URLs the same way.
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                LogUtils.e("shouldOverrideUrlLoading 2")
                val uri = Uri.parse(url)
                LogUtils.e("shouldOverrideUrlLoading 2 uri", "uri = $uri")
                return if (uri.scheme != "bridge") {
                    super.shouldOverrideUrlLoading(webView, url)
                } else {
                    dealWithSpecialUrl(uri)
                }
            }

            // Cancelling makes any certificate error stop the load instead of proceeding.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // 证书有误时不继续加载
                handler?.cancel()
            }
        })

        mWebView.setWebChromeClient(object : WebChromeClient() {

            override fun onProgressChanged(webView: WebView, progress: Int) {
                super.onProgressChanged(webView, progress)

                webView_progress_bar.progress = progress
                if (progress == 100) {
                    webView_progress_bar.visibility = View.GONE
                }

            }


            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
                // Grants geolocation to the requesting origin without a prompt; retain is false,
                // so the grant is not remembered.
                callback?.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // Returning true means this activity owns filePathCallback and must answer it later,
            // through onActivityResult or through dimissPop when the picker is closed.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                uploadMessageAboveL = filePathCallback
                mfileChooserParams = fileChooserParams
                getJSPhotoNums()
                showAtLocation(mWebView)
                return true
            }

            // Older chooser entry point. It fills uploadMessage instead of uploadMessageAboveL but
            // shows the same picker.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }

        })
        // The override hook runs before the first load below.
        initWebView()

        if (intent.hasExtra("url")) {
            val url = intent.getStringExtra("url")
            LogUtils.d("url = $url")
            if (url != null) {
                // Goes through loadUrl so that the session cookies are set before the first
                // request.
                loadUrl(url)
            }
        }

        if (intent.hasExtra("innerOpenWebView")) {
            // Read after the first load starts; this is fine because bridge URLs only arrive once
            // a page is running.
            mIsInnerOpenWebView = intent.getBooleanExtra("innerOpenWebView", true)
        }
    }

    private fun getJSPhotoNums() {
    }

    /**
     * The back key is always consumed. goBack runs only when onKeyDownBack returns true, so a
     * subclass returning false swallows the back press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) : Boolean{

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onKeyDownBack()) {
                goBack()
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    open fun goBack() {
        // Steps back through the web history first, and closes the activity only when there is no
        // history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    open fun onKeyDownBack(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result, before the chooser checks, and is keyed on resultCode rather than
        // requestCode.
        dualWebViewResult(resultCode, data)
        // Without a pending chooser callback, there is nothing left to answer.
        if (uploadMessage == null && uploadMessageAboveL == null) return
        // A cancelled pick still has to deliver null, because the web view keeps waiting for an
        // answer to its chooser.
        if (resultCode != Activity.RESULT_OK) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL?.onReceiveValue(null)
                uploadMessageAboveL = null
            }
            if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            }
            return
        }
        if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            // On RESULT_OK the gallery is expected to return data holding a select_result list of
            // file paths.
            val list = data!!.getStringArrayListExtra("select_result")
            if (list != null) {
                onActivityResultAboveL(list)
            }
        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_CAREMA) {
            // The camera writes to tempFile from the base class. result stays null when the
            // resolved path does not exist.
            val selectResult = FileUtil.getRealFilePathFromUri(this, Uri.fromFile(tempFile))
            var result: Uri? = null
            //有效的文件
            if (hasFile(selectResult)) {
                result = Uri.fromFile(File(selectResult))
            }
            if (uploadMessageAboveL != null) {
                // An existing photo is sent as a one-element array; a missing one sends null.
                val results = result?.let { arrayOf(it) }
                uploadMessageAboveL?.onReceiveValue(results)
                uploadMessageAboveL = null
            } else {
                uploadMessage?.onReceiveValue(result)
                uploadMessage = null
            }
        }

    }

    //选择了文件 内容解析
    private fun onActivityResultAboveL(pathList: ArrayList<String>) {
        // For each path a file Uri is collected, and each is also sent to uploadMessage. For
        // example, two paths give a two-element array to uploadMessageAboveL, while an empty list
        // gives null.
        val results = arrayListOf<Uri>()
        for (path in pathList) {
            val uri = Uri.fromFile(File(path))
            results.add(uri)
            uploadMessage?.onReceiveValue(Uri.fromFile(File(path)))
        }
        if (uploadMessageAboveL != null) {
            if (results.size > 0) {
                uploadMessageAboveL?.onReceiveValue(results.toTypedArray())
            } else {
                uploadMessageAboveL?.onReceiveValue(null)
            }
            uploadMessageAboveL = null
        } else if (uploadMessage != null) {
            uploadMessage = null
        }
    }

    /**
     * 判断文件是否存在
     */
    private fun hasFile(path: String): Boolean {
        // Any exception while building or checking the file is reported as false.
        try {
            val file = File(path)
            return file.exists()
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * 处理js 调用的本地方法
     */
    private fun dealWithSpecialUrl(uri: Uri): Boolean {

        // For a path such as /base/clearCache/x the segments are base, clearCache and x. A URL
        // with fewer than three segments is dropped, but it still returns true, so the page does
        // not navigate either.
        val segments = uri.pathSegments

        if (segments.size < 3) {
            return true
        }

        when (segments[0]) {
            "webview" -> when (segments[1]) {
                "open" -> {
                    val url = webViewJsOpen(uri)
                    if (mIsInnerOpenWebView) {
                        LogUtils.d("内部打开url")
                        mWebView.loadUrl(url)
                    } else {
                        onLoadNewUrl(url, uri)
                    }
                }
                "close" -> finish()
                "goBackList" -> goBack()
                else -> dealWebView(uri)
            }
            "native" -> dealNative(uri)

            "system" -> dealSystem(uri)

            "base" -> webViewJsBase(uri)//通用方法

            "navbar" -> dealNavbar(uri)

            "dialog" -> Unit
        }
        // Always true, so the web view never navigates to a bridge URL, whether or not a handler
        // matched.
        return true
    }

    private fun dealNavbar(uri: Uri) {
        when (uri.pathSegments[1]) {
            "rightTextNavButton" -> { //设置导航标题文字

                // The right nav button is set only when both the callback and the text query
                // parameters are present.
                val callBack = uri.getQueryParameter("callback")
                val text = uri.getQueryParameter("text")
                if (text != null && callBack != null)
                    onRightTextNavButton(text, callBack)
            }
        }
    }

    private fun webViewJsBase(uri: Uri) {

        //处理动作
        when (uri.pathSegments[1]) {
            "clearCache" -> {
                AppUtil.clearAllCache(this)
                toast("清空成功")
            }
            "getOldSessionId" -> {
                //部分H5版本没有sessionID
                mWebView.loadUrl("javascript:callBackOldSessionId('')")
            }

            "getUserInfo" -> { //用户信息，只给本应用H5地址上的页面；反斜杠转义后原样放进JS字符串
                val data = LoginUtil.getLoginData()
                // When there is no login data, or the current URL fails isWebHostUrl, the page
                // gets no callback at all.
                if (data != null && Constants.Cont.isWebHostUrl(mWebView.url ?: "")) {
                    val json = Gson().toJson(data).toString().replace("\\", "\\\\")
                    mWebView.loadUrl("javascript:callBackUserInfoFunc('$json')")
                }
            }
            "getUserOrgType" -> { //获取用户类型
                // orgType is read from the login data; '0' is sent when nobody is logged in.
                if (LoginUtil.getLoginData() != null) {
                    val orgType = LoginUtil.getLoginData()!!.orgType
                    mWebView.loadUrl("javascript:callBackOrgTypeFunc('$orgType')")
                } else {
                    mWebView.loadUrl("javascript:callBackOrgTypeFunc('0')")
                }
            }

            "updateApprovalList" -> {
                // Broadcasts on the default EventBus so that any subscribed screen can refresh its
                // approval list.
                EventBus.getDefault().post(MessageEvent(EventCode.Cont.UPDATE_APPROVAL_LIST, "", ""))
            }

            "logOut" -> {
                //退出登录
                LoginUtil.loginOut()
            }
            //重新登录
            "relogin" -> LoginUtil.loginOut()

            "projectNameSearch" -> { //工程项目搜索

                toActivity(ProjectActivity::class.java)
            }
            "contractNameSearch" -> { //承包商搜索

                // Opens the same search screen as projectNameSearch, with the isContractorUnitName
                // flag set.
                toActivity(ProjectActivity::class.java, Intent().apply { putExtra("isContractorUnitName", true) })
            }
            "workerNameSearch" -> { //人员搜索
                // The relative path is prefixed with webHost in toWebViewActivity.
                toWebViewActivity("workerSearch?from=app")
            }
            "changePassword" -> { //修改密码
                toActivity(EditPassActivity::class.java)
            }
            "versionInfo" -> { //版本信息
                toActivity(AboutActivity::class.java)
            }
            "getNowProject" -> {
            }
            "followProjectList" -> {
                toActivity(MyProjectActivity::class.java)
            }
            "towFactorSms" -> { //双因子验证码短信
                // A sticky post lets a subscriber that registers after this call still receive the
                // code.
                mIsTowFacetorSmsPage = true
                val code = uri.getQueryParameter("code")
                val message = MessageEvent(EventCode.TOW_FACETOR_SMS, "ResultCode", code)
                EventBus.getDefault().postSticky(message)

            }

            "openContract" -> { //合同详情

                Intent().also {
                    // Passes the URL through webViewJsOpen, so the pdfUrl carries the from=app
                    // marker.
                    it.putExtra("pdfUrl", webViewJsOpen(uri))
                    it.putExtra("noTitle", false)
                    it.putExtra("title", "合同详情")

                    toActivity(PDFActivity::class.java, it)
                }
            }

        }
    }

    /**
     * 从bridge里面取url 拼接上from=app
     */
    private fun webViewJsOpen(uri: Uri): String {

        //查询url
        val url = uri.schemeSpecificPart
        val parts = url.split("pageInit?url=")
        var urlCont = parts[parts.size - 1]

        if (!urlCont.endsWith("from=app")) {
            //不以from=app 结尾

            //有？
            if (urlCont.contains("?") && !urlCont.contains("from=app")) {

                urlCont += "&from=app"

            } else {
                // Taken when the URL has no "?" and also when it already contains from=app
                // somewhere other than at the end.
                urlCont += Constants.Cont.BASE_WEB_HOST_SUFFIX
            }


        }

        return urlCont
    }

    private fun toWebViewActivity(url: String) {

        Intent().also {
            // url is a path relative to webHost; noTitle hides the title layout in the opened
            // screen.
            it.putExtra("url", Constants.Cont.webHost + url)
            it.putExtra("noTitle", true)

            toActivity(PublicWebviewActivity::class.java, it)
        }

    }

    open fun dealSystem(uri: Uri) {

        when (uri.pathSegments[1]) {
            "call" -> {
                val phoneNumber = uri.getQueryParameter("tel")

                // An empty or missing tel parameter shows a toast and dials nothing.
                if (StringUtil.isEmpty(phoneNumber)) {
                    toast("手机号不正确")
                } else {
                    CallPhoneUtil().call(this@BaseWebViewActivity, phoneNumber)
                }
            }
            "Safari" -> {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // The target URL gets the from=app suffix from webViewJsOpen, then
                // fixAttachmentRsaUrl, and is handed to whatever app handles ACTION_VIEW.
                val url = webViewJsOpen(uri)
                val parse = Uri.parse(url)
                val path = parse?.path ?: ""
                // The path is lowercased, so .PDF and .pdf are both caught, and such links open
                // nothing.
                if (path.toLowerCase().endsWith(".pdf")) {
                    // pdf 地址不交给浏览器打开
                } else {
                    intent.data = Uri.parse(FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(url))
                    startActivity(intent)
                }
            }
            "screenshot" -> {
                // 获取网页截图
                val bitmap = PictureUtil.captureWebView(mWebView.capturePicture())
                PictureUtil.saveBitmap(this, bitmap, "aa")

            }

            "showSoftKeyBoard" -> {

                LogUtils.d("打开软键盘")
                // Focus goes to the web view first, so that the toggled keyboard targets it.
                mWebView.requestFocus(View.FOCUS_DOWN)
                val inputMethodManager = (getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager)
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS)


            }

        }
    }

    open fun dealWebView(uri: Uri) {

        when (uri.pathSegments[1]) {

            /**
             * 网页附件打开方法
             */
            "openFile" -> {

                // PDF links keep the raw URL after pageInit?url=, without from=app. Other files
                // get the suffix and the attachment fix, with null mapped to an empty string.
                val ssp = uri.schemeSpecificPart
                val parts = ssp.split("pageInit?url=")
                val url = parts[parts.size - 1]
                val fileUri = Uri.parse(url)
                val path = fileUri?.path ?: ""

                // 检查url是否是pdf地址，是就跳到原生PDF阅读器，否就跳到普通webview
                if (path.toLowerCase().endsWith(".pdf")) {
                    toPdfWebbView(url)
                } else {
                    val url = webViewJsOpen(uri)
                    onLoadNewUrl(FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(url) ?: "", uri)
                }
            }
        }
    }

    /**
     * Opens the native PDF viewer with a fixed title and the title bar shown.
     */
    private fun toPdfWebbView(pdfUrl: String) {

        Intent().also {
            it.putExtra("pdfUrl", pdfUrl)
            it.putExtra("noTitle", false)
            it.putExtra("title", "合同详情")

            toActivity(PDFWebViewActivity::class.java, it)
        }

    }

    /**
     * h5调用的原生功能
     */
    open fun dealNative(uri: Uri) {

        //处理动作
        when (uri.pathSegments[1]) {

            /**
             * 下载文件
             */
            "downloadFile" -> {
                // The file name is taken from the URL itself, because the page sends none.
                val url = uri.getQueryParameter("url")
                //外部没有传过来名称，自己截取
                if (Checker.isNotEmpty(url)) {
                    url?.let {
                        val fileName = FileUtil.getFileName(it)
                        downFile(url, fileName)
                    }

                }
            }
            /**
             * 图片 打开预览
             * imgList，json格式String
             */
            "photoViewer" -> {

                val list = uri.getQueryParameter("imgList")

                // imgList must be a JSON array string; each element is read as a string URL, and
                // an empty array shows a toast.
                val jsonArray = JSONArray(list)
                val urls = arrayListOf<String>()

                for (i in 0 until jsonArray.length()) {
                    urls.add(jsonArray.getString(i))
                }

                if (urls.isNotEmpty()) {
                    Intent().also {
                        it.putStringArrayListExtra("imgList", urls)
                        toActivity(ViewPagerPhotoActivity::class.java, it)
                    }
                } else {
                    toast("图片数量为0")
                }


            }
            /**
             * 自定义文件下载后进行分享
             */
            "shareFile" -> {
                val url = uri.getQueryParameter("url")
                // A missing or empty filename falls back to temp. With isShare set to true, the
                // file is shared after it downloads.
                var fileName = uri.getQueryParameter("filename")
                //外部没有传过来名称，使用默认名称
                if (Checker.isEmpty(fileName)) {
                    fileName = "temp"
                }
                if (url != null && fileName != null) {
                    downFile(url, fileName, true)
                }

            }

            "uploadFile" -> {

                pickFile()

            }

        }
    }

    private fun initOnClick() {
    }

    /**
     * 选择文件
     */
    private fun pickFile() {

        // Lets the user pick any openable file of any MIME type; the result comes back through the
        // callback passed to toActivityForResult.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"

        toActivityForResult(intent, object : StartForResultManager.StartForResultCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {

                    if (data == null) {
                        toast("请选择文件")
                    } else {
                        val uri = data.data
                        if (uri == null) {
                            toast("无法获得资源")
                        } else {

                            val path = FileUtil.getFilePath(this@BaseWebViewActivity, uri)
                            // A Uri that cannot be resolved to a file path is rejected with a
                            // toast.
                            if (Checker.isEmpty(path)) {
                                toast("无法获得资源")
                            } else {

                                if (FileUtil.isFileExist(path)) {
                                    toast(path)

                                    val fileName = FileUtil.getFileName(path)

                                    // The page first receives only the file name, with empty URLs;
                                    // uploadFile calls the same function again with both URLs once
                                    // the upload succeeds.
                                    mWebView.loadUrl("javascript:callBackUploadFileFunc('$fileName','','')")
                                    uploadFile(path)
                                }
                            }
                        }
                    }
                }
            }
        })


    }

    /**
     * 上传文件
     */
    private fun uploadFile(filePath: String) {
        // The loading dialog is dismissed in both the success branch and the failure branch.
        showLoadingDialog()
        NetWorkUtil.create().uploadFile(UploadUtils.buildRequestBody(filePath))
            .call({
                toast("上传完成")
                val fileName = FileUtil.getFileName(filePath)
                // Expects the response data to carry both absoluteUrl and relativeUrl.
                mWebView.loadUrl("javascript:callBackUploadFileFunc('${fileName}','${it.data!!.absoluteUrl}','${it.data!!.relativeUrl}')")
                dismissLoadingDialog()
            },{
                dismissLoadingDialog()
                toast("上传失败")
            })

    }


    /**
     * 自己写获取数据、解析数据、赋值的方法
     */
    protected fun getIntentData() {

        // The title from the intent is trimmed to ten characters plus an ellipsis, the same way as
        // page titles.
        var title = intent.getStringExtra("title")
        if (StringUtil.isNotEmpty(title)) {
            if (title != null && title.length > 10) {
                title = title.substring(0, 10) + "..."
            }
            setTitleText(title)
        }
        // A true noTitle extra hides the whole title layout.
        if (intent.getBooleanExtra("noTitle", false)) {
            layoutTitle.visibility = View.GONE
        }
    }

    private fun loadUrl(url: String) {
        // Cookies are written before loadUrl so that the very first request carries them.
        syncCookie(url)
        mWebView.loadUrl(url)
    }

    private fun dualWebViewResult(resultCode: Int, data: Intent?) {
        // Result codes from other screens: an ID card read reloads the input page with the id
        // added as a query parameter, and ACTIVITY_RESULT_CREATE_BZ reloads the current page.
        if (resultCode == Constants.Cont.ACTIVITY_RESULT_READ_CARD) {
            val idCard = data?.getStringExtra("idCardNum")
            mWebView.loadUrl(Constants.Cont.webHost + "inputidnumber" + Constants.Cont.BASE_WEB_HOST_SUFFIX + "&id=" + idCard)
        } else if (resultCode == Constants.Cont.ACTIVITY_RESULT_CREATE_BZ) {
            mWebView.reload()
        }
    }

    /**
     * 同步cookie信息
     *
     * @param cookieUrl
     */
    private fun syncCookie(cookieUrl: String) {
        // Flushes through CookieManager on API 21 and above, or through CookieSyncManager below
        // that, both before and after writing.
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }
        // The login token is sent as JSESSIONID, once as a host-only cookie and once with a Domain
        // attribute.
        val cookies = String.format("JSESSIONID=%s", LoginUtil.getToken())
        cookieManager.setCookie(cookieUrl, "$cookies; Path=/")
        // 同步sso需要使用
        cookieManager.setCookie(cookieUrl, "$cookies; Domain=.portal.example; Path=/")
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
    }

    override fun onDestroy() {

        // If onDestroy runs before createWebView, reading mWebView throws; the catch absorbs that,
        // and the isInitialized check skips destroy.
        try {
            val content = findViewById<FrameLayout>(R.id.content_layout)
            // The view is detached from its parent before destroy is called on it.
            content.removeView(mWebView)
            mWebView.removeAllViews()
        } catch (e: Exception) {

        }
        if (this::mWebView.isInitialized) mWebView.destroy()
        super.onDestroy()
    }

    override fun dimissPop() {
        // When the picker closes, any pending chooser callback gets null and is cleared, so the
        // page's chooser is answered.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL?.onReceiveValue(null)
            uploadMessageAboveL = null
        }
        if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
    }

    fun getCapturePermission() {
        // Only warns below API 21; nothing else happens here.
        if (Build.VERSION.SDK_INT < 21) {
            toast("安卓版本过低，不能截图")
        }
    }

    override fun onStart() {
        super.onStart()

        // The immersion bar is set up again on each start, this time with fitsSystemWindows and
        // keyboardEnable.
        getImmersionBar()
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarWithKitkatEnable(false)
                .init()


    }

    override fun finish() {
        super.finish()

        // Passing zero for both animations removes the transition when the activity closes.
        overridePendingTransition(0, 0)

    }

    /**
     * @param url
     * @param fileName
     * @param isShare  下载完成后是否分享 true分享 false和普通的校验相同 默认false
     * @param onSuccess 自定义任务执行完成方法 不为空的话原子任务优先执行成功后的方法
     */
    private fun downFile(url: String, fileName: String, isShare: Boolean = false, onSuccess: ((path: String) -> Unit)? = null) {

        // File(name).name strips any directory part, so a/b.pdf gives b.pdf and is rejected
        // because it differs; the names . and .. are rejected as well.
        val plainName = File(fileName).name
        if (plainName != fileName || plainName == "." || plainName == "..") {
            toast("下载出错请再试一次")
            return
        }

        showLoadingDialog()
        // setup must run before getImpl creates the task.
        FileDownloader.setup(this)
        val path = CopyFileUtile.getSDPath(this) + File.separator + fileName

        val fixAttachmentRsaUrl = FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(url)

        // setForceReDownload(true) fetches the file again even if a copy already exists at path.
        FileDownloader.getImpl().create(fixAttachmentRsaUrl).setPath(path).setForceReDownload(true)
            .setListener(object : FileDownloadListener() {
                override fun completed(task: BaseDownloadTask?) {
                    dismissLoadingDialog()
                    LogUtils.d("下载完成")
                    // When onSuccess is given, it replaces readFile, so no toast or share happens.
                    if (onSuccess != null) { //对外公布的方法不为空
                        onSuccess(path)
                    } else {
                        readFile(path, isShare)
                    }
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {

                    dismissLoadingDialog()
                    toast("下载出错请再试一次")
                }


                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    LogUtils.d("等待")
                }


                // Reached when the same download is already running; only the dialog is closed.
                override fun warn(task: BaseDownloadTask?) {
                    dismissLoadingDialog()
                    LogUtils.d("已存在相同下载")
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    LogUtils.d("下载进度回调")
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    LogUtils.d("暂停")
                }

            }).start()
    }

    private fun readFile(path: String, share: Boolean) {
        //判断是否分享文件
        if (share) {
            val file = File(path)

            if (file.exists()) {
                //分享
                ShareMultiImageToWeChatUtil.shareWechatFriend(this, file)
            } else {
                toast("获取文件地址为空，分享文件失败")
            }


        } else {
            toast("文件下载成功，保存地址为 $path", Toast.LENGTH_LONG)
        }


    }
}
