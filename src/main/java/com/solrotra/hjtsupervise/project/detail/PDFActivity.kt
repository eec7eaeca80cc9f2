/*
 * Shows a PDF by loading the pdf.js viewer bundled in the app assets, with the attachment URL as
 * its file parameter. initWebView reads the title and pdfUrl extras, and setTitleText sets the
 * title text only when pdfUrl is non-empty. When no title was passed, the title text falls back to
 * 合同详情.
 */
package com.solrotra.hjtsupervise.project.detail

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity
import com.solrotra.hjtsupervise.util.FileUrlRsaUtil
import com.solrotra.hjtsupervise.util.StringUtil
import java.net.URLEncoder

/**
 * pdf 展示界面
 */
class PDFActivity : BaseWebViewActivity() {

    /**
     * 页面标题
     */
    private var title: String = ""

    /**
     * pdf连接
     */
    private var pdfUrl: String = ""

    /**
     * No listeners are set here; setTitleText wires btnClose and hides the other title buttons.
     */
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        this.findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun setTitleText(title: String?) {
        getImmersionBar()
            .statusBarColor(R.color.statusBarColor)
            .statusBarDarkFont(false, 0.2f)
            .init()
        if(StringUtil.isNotEmpty(pdfUrl)){
            this.findViewById<TextView>(R.id.textTitle)!!.text = if(StringUtil.isNotEmpty(this.title)) this.title else "合同详情"
        }
        this.findViewById<TextView>(R.id.textClose)!!.visibility = View.GONE
        this.findViewById<ImageButton>(R.id.btnRight)!!.visibility = View.GONE
        this.findViewById<ImageButton>(R.id.btnClose)!!.setOnClickListener { finish() }
    }

    override fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun initWebView() {
        //获取 传递的title 和 pdf 地址
        if(intent.hasExtra("title")){
            title = intent.getStringExtra("title").toString()
        }
        // Reset first so that a missing extra leaves pdfUrl empty, and the title check in
        // setTitleText then skips the title.
        pdfUrl = ""
        if(intent.hasExtra("pdfUrl")){
            pdfUrl = intent.getStringExtra("pdfUrl").toString()
        }else{
            toast("PDF地址无效，请稍后重试")
            finish()
        }
        //设置 WebView
        val webSetting = mWebView.settings
        webSetting.setJavaScriptCanOpenWindowsAutomatically(false)
        webSetting.setSupportZoom(true)
        webSetting.setBuiltInZoomControls(true)
        webSetting.setDisplayZoomControls(false)
        // Lets the viewer page, loaded from a file URL, fetch the PDF from another origin.
        mWebView.settings.setAllowUniversalAccessFromFileURLs(true)
        //编码后的地址交给本地 pdf.js 打开
        val encodedPdfUrl = URLEncoder.encode(FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(pdfUrl), "UTF-8")
        mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${encodedPdfUrl}")
    }
}
