/*
 * Hosts a full-screen X5 WebView inside a fragment and links H5 pages to native screens.
 * onInitView reads the title arguments first. It then reads the login token on an IO thread into
 * the header map and, back on the main thread, builds the WebView, attaches its clients and loads
 * the page from getUrl, so mWebView stays uninitialized until that callback runs. Navigations with
 * the "bridge" scheme are routed by their first path segment to handlers that open activities,
 * download files, call JS callbacks or change login state. File-chooser callbacks from the page
 * are held until onActivityResult or dimissPop hands them a result or null and clears them.
 */
package com.solrotra.hjtsupervise.base

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.EditPassActivity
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
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * webView基类
 */
abstract class BaseWebViewFragment : BaseSelectImgFragment() {

    //region 参数

    val mIdentityResultUrl: String = Constants.Cont.webHost + "certification_identity_result"

    /**
     * Set to true when the page sends the towFactorSms bridge action; nothing in this class sets
     * it back to false.
     */
    var mIsTowFacetorSmsPage = false

    /**
     * 加载页面失败 错误码
     */
    var loadError = 0
    /**
     * Pending callback for the legacy openFileChooser path, which takes a single Uri or null.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris or null. The WebView
     * expects it to be answered, with null on cancel, before it can open another chooser.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    protected var mTitleView: View? = null

    var mBigPictureStatus = false

    /**
     * Extra request headers, holding only the Authorization token. loadUrl sends them only with
     * URLs on the app's own web host.
     */
    val map: MutableMap<String, String> by lazy { mutableMapOf<String, String>() }

    private var mfileChooserParams: WebChromeClient.FileChooserParams? = null

    //endregion

    protected lateinit var mWebView: X5WebView

    /**
     * A loadError of -2 makes the page reload the next time the fragment is shown. The flag is
     * reset before the reload, so a later show does not reload again.
     */
    override fun onShow() {
        super.onShow()
        if (loadError == -2) {
            loadError = 0
            initLoadPage()
        }
    }

    /**
     * Order matters here: the title arguments are applied before the WebView exists, and the
     * WebView is created only after the token has been stored in map.
     */
    override fun onInitView(rootView: View) {
        getIntentData()
        initOnClick()
        setTitleLayout()
        // A translucent window format and hidden-keyboard, resize input mode let the page shrink
        // above the soft keyboard instead of being covered by it.
        activity!!.window.setFormat(PixelFormat.TRANSLUCENT)
        activity!!.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // The token is read on an IO thread, and createWebView runs on the main thread only after
        // map holds it, so the first host-page load already carries the Authorization header.
        // onError is empty, so if reading the token throws, no WebView is created.
        Observable.create(ObservableOnSubscribe<String> {
            map.put("Authorization", LoginUtil.getToken())
            it.onNext("")
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : Observer<String> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: String) {
                        createWebView()
                    }

                    override fun onError(e: Throwable) {

                    }
                }
        )


    }

    /**
     * Lets callers check before touching mWebView, which stays uninitialized until the token
     * callback has run createWebView.
     */
    fun isWebViewInitialzed(): Boolean {
        return this::mWebView.isInitialized
    }

    private fun createWebView() {

        // The WebView is built in code and added at index 0 of content_layout, so it is drawn
        // beneath any views already in that frame.
        mWebView = X5WebView(context)
        mWebView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        val content = view!!.findViewById<FrameLayout>(R.id.content_layout)
        content.addView(mWebView, 0)

        // JavaScript, window opening from JS and DOM storage are enabled because the bridge pages
        // depend on scripts. Cache mode is LOAD_NO_CACHE, so each load goes to the network.
        mWebView.settings.javaScriptEnabled = true
        // 设置支持Js打开新窗口
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.settings.domStorageEnabled = true

        // 启用应用缓存
        mWebView.settings.setAppCacheEnabled(true)

        // 设置缓存模式
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Network images are allowed to load with the page.
        mWebView.settings.blockNetworkImage = false

        // 关闭webview远程调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }


        // Page start shows the progress bar, and onProgressChanged hides it again at 100, so the
        // two clients share that bar.
        mWebView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val progressBar = this@BaseWebViewFragment.view!!.findViewById<ProgressBar>(R.id.webView_progress_bar)
                progressBar.visibility = View.VISIBLE
                onLoadStarted(url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (view != null) {
                    var title = view.title
                    // A page title longer than ten characters is cut to its first ten plus "...".
                    // For example, a 14-character title shows 10 characters and then the ellipsis.
                    // onLoadFinished is called only when a view is passed in.
                    if (title.length > 10) title = title.substring(0, 10) + "..."
                    setTitleText(title)
                    onLoadFinished(url)
                }

            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                // Any SSL error is answered with cancel, so that load stops.
                handler?.cancel()
            }

            // The request-based overload routes only bridge-scheme URLs. The cookie and setIsVideo
            // steps exist only in the string overload below.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // This value is used only for the log, with placeholder text when the request has
                // no URL.
                val uri = request?.url ?: "空url"
                LogUtils.e("shouldOverrideUrlLoading 1" ,uri)

                // Returning the handler's result, which is true in every branch, stops the WebView
                // from navigating to the bridge URL itself.
                if (request?.url != null && "bridge" == request.url.scheme) {
                    return dealWithSpecialUrl(request.url)
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                LogUtils.e("shouldOverrideUrlLoading 2" ,url ?: "空url")

                val uri = Uri.parse(url)
                LogUtils.e("shouldOverrideUrlLoading 2 uri" ,"uri = ${uri.toString()}")
                if ("bridge" == uri.scheme) {
                    return dealWithSpecialUrl(uri)
                }

                // Before the identity-result page loads, the session cookie is written for that
                // URL, provided it is a web-host URL.
                if(uri.toString().contains("certification_identity_result")){
                    syncCookie(uri.toString())
                }

                // setIsVideo is turned on only for navigations whose URL contains this H5 path,
                // and turned off for every other URL passing through this overload.
                if(uri.toString().contains("https://ida.webank.com/s/web/h5/")){
                   setIsVideo(true)
                }else{
                   setIsVideo(false)
                }
                return super.shouldOverrideUrlLoading(webView, url)
            }

        }


        mWebView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                val progressBar = this@BaseWebViewFragment.view!!.findViewById<ProgressBar>(R.id.webView_progress_bar)
                progressBar.progress = newProgress
                // At exactly 100 the bar is hidden and the onLoadPageFinish hook fires.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                    onLoadPageFinish()
                }
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {

                // Geolocation is granted to every origin without keeping the choice (retain is
                // false), so the next request asks again.
                callback?.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // The callback is kept and the picker popup is shown anchored to the WebView.
            // Returning true tells the WebView the answer will come later, through
            // onActivityResult or dimissPop.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {


                uploadMessageAboveL = filePathCallback
                mfileChooserParams = fileChooserParams
                getJSPhotoNums()
                showAtLocation(mWebView)
                return true
            }

            // The older chooser entry point follows the same flow but fills uploadMessage, which
            // takes a single Uri.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }


        }

        // The custom scroll listener of X5WebView is forwarded to the overridable
        // onWebviewScrollChange hook.
        mWebView.setOnCustomScrollChangeListener(object : X5WebView.ScrollInterface {
            override fun onSChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                onWebviewScrollChange(l, t, oldl, oldt)
            }
        })

        // 初始化base_webview
        initWebView()
        // 加载页面
        initLoadPage()
    }

    /**
     * An empty URL from getUrl loads nothing and leaves the WebView blank.
     */
    private fun initLoadPage() {
        val url = getUrl()
        if (Checker.isNotEmpty(url)) loadUrl(url)
    }


    open fun initWebView() {}

    /**
     * Recomputed from the arguments on every read. The JvmName keeps its JVM getter from clashing
     * with the getUrl method.
     */
    val url: String
        @JvmName("urlValue") get() = getUrl()

    /**
     * Reads the "url" argument and passes it through Constants.Cont.fixWebLink, or returns an
     * empty string when the argument is absent. The !! throws if the fragment has no arguments
     * bundle.
     */
    open fun getUrl(): String {
        if (arguments!!.containsKey("url")) {
            return Constants.Cont.fixWebLink( arguments!!.getCharSequence("url")!!.toString())
        }
        return ""
    }

    //region JS调用方法

    /**
     * @desc 处理特殊scheme
     * @param param:scheme
     */
    private fun dealWithSpecialUrl(param: Uri): Boolean {
        val pathSegment = param.pathSegments
        if (pathSegment.size < 3)
            return true
        when (pathSegment[0]) {
            "base" -> {
                webViewJsBase(param)
                return true
            }

            "navbar" -> {
                dealNavbar(param)
                return true
            }

            "native" -> {
                dealNative(param)
                return true
            }

            "system" -> {
                dealSystem(param)
                return true
            }
            "webview" -> {
                when (pathSegment[1]) {

                    "goBackList" -> {
                        goBack()
                        return true
                    }

                    "open" -> {
                        // The target is cut out after "pageInit?url=" and tagged with from=app. It
                        // is loaded here only if the onLoadNewUrl hook returns true, which is the
                        // default.
                        val url = webViewJsOpen(param)

                        if (onLoadNewUrl(url, param)) {
                            loadUrl(url)
                        }

                        return true
                    }


                    "close" -> {
                        goBack()
                        return true
                    }
                    else -> {
                        dealWebView(param)
                        return true
                    }
                }
            }
            "dialog" -> {
                return true

            }
            else -> return true
        }
    }


    /**
     * @desc 唤起第三方app，微信
     */
    private fun openWeixin() {
        try {
            val intent = activity!!.packageManager.getLaunchIntentForPackage("com.tencent.mm")
            val mainIntent = Intent(Intent.ACTION_MAIN)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val cn = intent!!.component
            mainIntent.component = cn
            startActivity(mainIntent)
        } catch (x: Exception) {
            toast("打开微信失败，请检查是否安装微信")
        }

    }

    open fun onDealWithSpecialUrl(uri: Uri): Boolean {
        return false
    }


    /**
     * 处理webView模块的Url
     */
    open fun dealWebView(uri: Uri) {
        // For openFile, everything after the last "pageInit?url=" is the file link. A link whose
        // path ends in .pdf in any case, such as .../Contract.PDF?v=1, opens the PDF screen. Other
        // links get from=app and the attachment URL fix, then go to onLoadNewUrl, whose return
        // value is ignored here, so any loading is left to the override.
        when (uri.pathSegments[1]) {
            "openFile" -> {
                val ssp = uri.schemeSpecificPart
                val parts = ssp.split("pageInit?url=")
                var fileUrl = parts[parts.size - 1]
                val path = Uri.parse(fileUrl)?.path ?: ""
                if (path.toLowerCase().endsWith(".pdf")) {
                    toPdfWebbView(fileUrl)
                } else {
                    var url = webViewJsOpen(uri)
                    url = FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(url)
                    onLoadNewUrl(url?:"", uri)

                }
            }
        }
    }

    /**
     * Hook that returns true by default; for the open action, returning false keeps the URL from
     * loading.
     */
    open fun onLoadNewUrl(url: String ,uri: Uri):Boolean {
        return true
    }

    /**
     * 跳转pdf页面
     */
    private fun toPdfWebbView(url: String) {
        // The raw link is passed through without from=app, with a fixed contract-detail title and
        // the title bar kept.
        val intent = Intent()
        intent.putExtra("pdfUrl", url)
        intent.putExtra("noTitle", false)
        intent.putExtra("title", "合同详情")
        toActivity(PDFWebViewActivity::class.java, intent)
    }

    private fun webViewJsOpen(param: Uri): String {
        val ssp = param.schemeSpecificPart
        val parts = ssp.split("pageInit?url=")
        var url = parts[parts.size - 1]
        if (!url.endsWith("from=app")) {
            if (url.contains("?") and !url.contains("from=app")) {
                url += "&from=app"
            } else {
                url += Constants.Cont.BASE_WEB_HOST_SUFFIX
            }
        }
        return url
    }

    /**
     * 处理JsBase相关的url
     * @param param
     */
    private fun webViewJsBase(param: Uri) {
        // Dispatches on the second path segment. Actions not listed are ignored.
        when (param.pathSegments[1]) {
            "projectNameSearch" -> {
                toActivity(ProjectActivity::class.java)
            }
            "workerNameSearch" -> {
                toWebViewActivity("workerSearch?from=app")
            }
            "contractNameSearch" -> {
                val intent = Intent()
                intent.putExtra("isContractorUnitName", true)
                toActivity(ProjectActivity::class.java, intent)
            }
            "followProjectList" -> {
                toActivity(MyProjectActivity::class.java)
            }
            "changePassword" -> {
                toActivity(EditPassActivity::class.java)
            }

            //退出登陆
            "logOut" -> {
                // logOut and relogin both simply call LoginUtil.loginOut.
                LoginUtil.loginOut()
            }
            "relogin" -> {//退出登录
                LoginUtil.loginOut()
            }

            "openContract" -> {
                val intent = Intent()
                // The contract link goes through webViewJsOpen, so it carries from=app, unlike the
                // openFile PDF route.
                intent.putExtra("pdfUrl", webViewJsOpen(param))
                intent.putExtra("noTitle", false)
                intent.putExtra("title", "合同详情")
                toActivity(PDFActivity::class.java, intent)
            }

            "getOldSessionId" -> {
                // Answers the page's callBackOldSessionId function with an empty string.
                mWebView.loadUrl("javascript:callBackOldSessionId('')")
            }

            "getUserOrgType" -> {
                // Calls the page's callBackOrgTypeFunc with the user's orgType, or with '0' when
                // there is no login data.
                if (LoginUtil.getLoginData() != null) {
                    val userInfo = LoginUtil.getLoginData()!!
                    val orgType = userInfo.orgType
                    mWebView.loadUrl("javascript:callBackOrgTypeFunc('$orgType')")
                } else {
                    mWebView.loadUrl("javascript:callBackOrgTypeFunc('0')")
                }
            }

            "getUserInfo" -> { //只给本应用H5地址上的页面；反斜杠转义后原样放进JS字符串
                // When there is no login data or the current page is off host, nothing is sent
                // back and the page's callback is never called.
                val userInfo = LoginUtil.getLoginData()
                if (userInfo != null && isWebHostUrl(mWebView.url ?: "")) {
                    val jsonString = Gson().toJson(userInfo).toString().replace("\\", "\\\\")
                    mWebView.loadUrl("javascript:callBackUserInfoFunc('$jsonString')")
                }
            }

            "clearCache" -> {//清空缓存
                // Clears the app cache through AppUtil, then confirms with a toast.
                AppUtil.clearAllCache(context)
                toast("清空成功")
            }
            "getNowProject" -> {
            }

            "versionInfo" -> {
                //版本信息
                toActivity(AboutActivity::class.java)
            }
            "openH5AlertView" -> {
                // The H5 alert state is handed to the setNoticeDialog hook; this class does
                // nothing with it itself.
                setNoticeDialog(true)
            }
            "closeH5AlertView" -> {
                setNoticeDialog(false)
            }
            "updateApprovalList" -> {
                // Other screens listening on EventBus refresh their approval lists on this event.
                EventBus.getDefault().post(MessageEvent(EventCode.UPDATE_APPROVAL_LIST, "", ""))
            }
            "towFactorSms" -> {

                // The "code" query parameter is posted under the key "ResultCode" and is null when
                // the parameter is absent.
                mIsTowFacetorSmsPage = true

                val resultCode: String? = param.getQueryParameter("code")
                EventBus.getDefault().post(MessageEvent(EventCode.TOW_FACETOR_SMS,"ResultCode" ,resultCode))
            }
        }
    }


    /**
     * @desc 处理native模块的url
     * @param uri
     */
    open fun dealNative(uri: Uri) {
        // Dispatches on the second path segment; unknown actions are ignored.
        when (uri.pathSegments[1]) {
            // 下载文件：downFile 自己加上 .docx 扩展名
            "downloadFile" -> {
                val url = uri.getQueryParameter("url")
                // The saved name is the FileUtil.getFileName result with its last extension
                // removed, so report.pdf becomes report and is then saved as report.docx.
                if (Checker.isNotEmpty(url)) downFile(url!!, FileUtil.getFileName(url).substringBeforeLast('.'))
            }
            "photoViewer" -> {
                val query = uri.getQueryParameter("imgList")
                // imgList must be a JSON array of URL strings. An empty array shows a toast
                // instead of opening the viewer.
                val jsonArray = JSONArray(query)
                val urls = ArrayList<String>()
                for (i in 0 until jsonArray.length()) {
                    val url = jsonArray.getString(i)
                    urls.add(url)
                }

                if (urls.isNotEmpty()) {
                    val intent = Intent()
                    intent.putStringArrayListExtra("imgList", urls)
                    toActivity(ViewPagerPhotoActivity::class.java, intent)
                } else {
                    toast("图片数量为0")
                }
            }


        }
    }


    /**
     * @desc 处理system 系统方法
     * @param uri
     */
    open fun dealSystem(uri: Uri) {
        when (uri.pathSegments[1]) {
            "screenshot" -> {
                // Captures the rendered page as a bitmap and saves it through PictureUtil.
                val webviewShot = PictureUtil.captureWebView(mWebView.capturePicture())
                PictureUtil.saveBitmap(context, webviewShot, "aa")
            }

            //打开系统浏览器
            "Safari" -> {
                // Opens the URL, after webViewJsOpen has tagged it, in an external app through
                // ACTION_VIEW.
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val url = webViewJsOpen(uri)
                val parsed = Uri.parse(url)
                val path = parsed?.path ?: ""
                val lowerPath = path.toLowerCase()
                if (lowerPath.endsWith(".pdf")) {
                }
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
            "showSoftKeyBoard" -> {
                LogUtils.d("打开软键盘")
                // The WebView takes focus first so that the toggled keyboard types into the page.
                mWebView.requestFocus(View.FOCUS_DOWN)
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            //打电话
            "call" -> {
                // An empty or missing tel parameter shows a toast instead of dialing.
                val phoneNumber: String? = uri.getQueryParameter("tel")
                if (StringUtil.isEmpty(phoneNumber)) {
                    toast("手机号不正确")
                } else {
                    CallPhoneUtil().call(activity, phoneNumber!!)
                }
            }
        }
    }

    /**
     * @desc 处理系统导航栏的功能
     * @param param
     */
    private fun dealNavbar(param: Uri) {
        // rightTextNavButton needs both text and callback; if either is missing, the hook is not
        // called.
        when (param.pathSegments[1]) {
            "rightTextNavButton" -> {
                val callback: String? = param.getQueryParameter("callback")
                val text: String? = param.getQueryParameter("text")
                if (text != null && callback != null) {
                    onRightTextNavButton(text, callback)
                }
            }
        }
    }


    /**
     * Hook receiving the button text and the JS callback name from the page; it does nothing by
     * default.
     */
    open fun onRightTextNavButton(text: String, callback: String) {}

    /**
     * Hook receiving the WebView's current and previous scroll positions.
     */
    open fun onWebviewScrollChange(l: Int, t: Int, oldl: Int, oldt: Int) {

    }

    /**
     * 子类实现
     * */
    open fun onWebViewJsBase(url: Uri) {}


    //endregion

    //region 文件相关
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // dualWebViewResult runs for every result, even when no chooser is pending, because the
        // ID-card and team-creation screens report back through resultCode alone.
        super.onActivityResult(requestCode, resultCode, data)
        dualWebViewResult(resultCode, data)
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return
        }
        var result: Uri? = null
        // Any non-OK result, including cancel, answers both pending callbacks with null and clears
        // them.
        if (resultCode != Activity.RESULT_OK) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL!!.onReceiveValue(null)
                uploadMessageAboveL = null
            }
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }

            return
        }
        // The gallery returns its paths in the "select_result" extra. When that extra is null, the
        // method returns early and the pending callback is kept.
        if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            val selectPaths = data!!.getStringArrayListExtra("select_result")
            if (selectPaths == null) return
            onActivityResultAboveL(selectPaths)
        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_CAREMA) {

            // The camera writes to the parent's temp file. If that file does not exist, result
            // stays null.
            val realPath = FileUtil.getRealFilePathFromUri(context, Uri.fromFile(this.getTempFile()))
            if (hasFile(realPath!!)) {
                result = Uri.fromFile(File(realPath))
            }
            if (uploadMessageAboveL != null) {
                // A missing file gives null rather than an empty array.
                val results = result?.let { arrayOf(it) }
                uploadMessageAboveL!!.onReceiveValue(results)
                uploadMessageAboveL = null
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }


    }


    /**
     * 处理页面返回结果
     */
    private fun dualWebViewResult(resultCode: Int, data: Intent?) {
        // Branches on resultCode, not requestCode. An ID-card read loads the ID input page with
        // the number as the id parameter, and a missing extra becomes the text "null". Team
        // creation reloads the current page.
        if (resultCode == Constants.Cont.ACTIVITY_RESULT_READ_CARD) { //读取身份证信息
            val idCardNum = data?.getStringExtra("idCardNum")
            mWebView.loadUrl(Constants.Cont.webHost + "inputidnumber" + Constants.Cont.BASE_WEB_HOST_SUFFIX + "&id=" + idCardNum)
        } else if (resultCode == Constants.Cont.ACTIVITY_RESULT_CREATE_BZ) { //创建班组成功
            mWebView.reload()
        }

    }


    /**
     * Converts each selected path into a file Uri. The array callback gets all Uris in a single
     * call, or null when the list is empty.
     */
    private fun onActivityResultAboveL(pathList: ArrayList<String>) {
        val results = ArrayList<Uri>()
        for (path in pathList) {
            val result = Uri.fromFile(File(path))
            results.add(result)
            // The legacy callback is called once per selected path before it is cleared.
            uploadMessage?.onReceiveValue(Uri.fromFile(File(path)))
        }

        if (uploadMessageAboveL != null) {
            if (results.size > 0) {
                uploadMessageAboveL!!.onReceiveValue(results.toTypedArray())
            } else {
                uploadMessageAboveL!!.onReceiveValue(null)
            }
            uploadMessageAboveL = null
        } else if (uploadMessage != null) {
            uploadMessage = null
        }
    }


    //endregion

    open fun goBack() {
        // Steps back through the WebView's history first and finishes the activity only when no
        // history is left.
        if (mWebView.canGoBack()) mWebView.goBack()
        else activity?.finish()

    }

    /**
     * The title argument is cut at ten characters the same way as page titles. A true noTitle
     * hides layoutTitle. Both steps throw if there is no arguments bundle.
     */
    private fun getIntentData() {
        if (arguments!!.containsKey("title")) {
            var title = arguments!!.getCharSequence("title")!!.toString()
            if (StringUtil.isNotEmpty(title)) {
                if (title.length > 10) title = title.substring(0, 10) + "..."
                setTitleText(title)
            }
        }

        if (arguments!!.containsKey("noTitle")) {
            if (arguments!!.getBoolean("noTitle")) {
                val layoutTitle = view!!.findViewById<FrameLayout>(R.id.layoutTitle)
                layoutTitle.visibility = View.GONE
            }
        }
    }


    abstract fun setTitleText(title: String?)


    override fun onStart() {
        super.onStart()
        val statusView = view!!.findViewById<View>(R.id.statusView)
        // The status-bar view and keyboard handling are set up on every onStart.
        immersionBar.statusBarView(statusView).keyboardEnable(true).statusBarDarkFont(false, 0.2f)
                .navigationBarWithKitkatEnable(false).init()
    }

    private fun initOnClick() {}

    abstract fun setTitleLayout()

    /**
     * The layout must contain the content_layout, webView_progress_bar, layoutTitle and statusView
     * ids used in this class.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_base_webview
    }

    /**
     * The WebView is detached before it is destroyed. The try swallows the failure when the view
     * or an uninitialized mWebView is missing, and destroy runs only if createWebView has assigned
     * it.
     */
    override fun onDestroy() {

        try {
            val content = view!!.findViewById<FrameLayout>(R.id.content_layout)
            content.removeView(mWebView)
            mWebView.removeAllViews()
        } catch (e: Exception) {

        }

        if (this::mWebView.isInitialized) mWebView.destroy()
        super.onDestroy()
    }


    //region 下载文件
    private fun downFile(url: String, fileName: String) {
        // The downloader is set up on each call. The file is saved as the SD path plus the name
        // plus ".docx", and forced re-download overwrites any existing file at that path.
        FileDownloader.setup(context)
        val path = CopyFileUtile.getSDPath(context) + File.separator + fileName + ".docx"

        // The attachment URL fix is applied to the URL used for the download.
        val url = FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(url)

        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask) {
                        LogUtils.d("已存在相同下载")
                    }

                    // On completion, a toast shows the saved path; an error asks the user to try
                    // again. The other listener callbacks only log.
                    override fun completed(task: BaseDownloadTask) {
                        LogUtils.d("下载完成")
                        readFile(path)
                    }

                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        LogUtils.d("等待")
                    }

                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        toast("下载出错请再试一次")
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        LogUtils.d("下载进度回调")
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        LogUtils.d("暂停")
                    }
                }).start()

    }

    /**
     * 提示文件下载成功
     * @param path 文件存放路径
     */
    private fun readFile(path: String) {
        // Uses a long toast so the full saved path can be read.
        toast("文件下载成功，保存地址为 $path", Toast.LENGTH_LONG)
    }

    /**
     * When the picker popup closes without a choice, both pending callbacks get null, so the page
     * can open the chooser again.
     */
    override fun dimissPop() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL!!.onReceiveValue(null)
            uploadMessageAboveL = null
        }


        if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
    }


    private fun getJSPhotoNums() {

    }


    /**
     * Any exception while checking the path counts as no file.
     */
    private fun hasFile(url: String): Boolean {
        return try {
            File(url).exists()
        } catch (e: Exception) {
            false
        }

    }

    /**
     * The cookie is written first so it applies to this load. The header map is sent only with
     * web-host URLs, which keeps the Authorization token off other sites.
     */
    private fun loadUrl(url: String){
        syncCookie(url)
        if(isWebHostUrl(url)){
            mWebView.loadUrl(url , map  )
        }else{
            mWebView.loadUrl(url)
        }
    }

    /**
     * For web-host URLs only: the cookie store is flushed, then JSESSIONID is set to the login
     * token twice, once as a host-only cookie for the URL and once with a fixed domain attribute,
     * and the store is flushed again so the WebView sees both.
     */
    fun syncCookie(url: String) {
        if (!isWebHostUrl(url)) return
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }


        // For example, the token abc yields the header text "JSESSIONID=abc; Path=/".
        val cookie = String.format("JSESSIONID=%s", LoginUtil.getToken())
        cookieManager.setCookie(url, "$cookie; Path=/")
        cookieManager.setCookie(url, "$cookie; Domain=.webapp.example; Path=/")

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
    }

    private fun isWebHostUrl(url: String): Boolean = Constants.Cont.isWebHostUrl(url)

    /**
     * 清除cookies
     */
    fun cleanCookie() {
        // Only session cookies are removed; persistent cookies remain. API level 21 and above uses
        // the newer removeSessionCookies and flush.
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(null)
            cookieManager.flush()
        } else {
            cookieManager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        }

    }


    /**
     * 跳转到webView
     */
    private fun toWebViewActivity(url: String) {
        // Prefixes webHost, so callers pass a relative page such as workerSearch?from=app. noTitle
        // is set to true for the opened screen.
        val intent = Intent()
        intent.putExtra("url", Constants.Cont.webHost + url)
        intent.putExtra("noTitle", true)
        toActivity(PublicWebviewActivity::class.java, intent)
    }

    /**
     * Hook called after the page title is set, and only when a view was passed to onPageFinished.
     */
    open fun onLoadFinished(url: String?) {

    }

    /**
     * Hook called when progress reaches 100, right after the progress bar is hidden.
     */
    open fun onLoadPageFinish() {

    }

    /**
     * Hook called at each page start, after the progress bar is shown.
     */
    open fun onLoadStarted(url: String?) {

    }

    /**
     * Hook for the openH5AlertView (true) and closeH5AlertView (false) bridge actions.
     */
    open fun setNoticeDialog(show: Boolean) {

    }
    //endregion

}
