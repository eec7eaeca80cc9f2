/*
 * Shows a PDF in a WebView by loading the bundled pdf.js viewer page from assets, with the address
 * from the "pdfUrl" extra as its file parameter. The base class calls setTitleLayout and
 * initWebView. setTitleLayout inflates the H5 title bar into layoutTitle and then binds its views,
 * so setTitleText can later fill the title text.
 */
package com.solrotra.hjtsupervise.widget.webview

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity
import com.solrotra.hjtsupervise.util.FileUrlRsaUtil
import java.net.URLEncoder

class PDFWebViewActivity : BaseWebViewActivity() {

    override fun setTitleText(title :String?){
        textTitle?.text = title
    }

    private var  btnClose: ImageButton?=null
    private var  btnRight: ImageButton?=null
    private var  textRight: TextView?=null
    private var  textTitle: TextView?=null
    private var  tvClose: TextView?=null

    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(
            R.layout.layout_title_base_h5,
            null
        )
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        // Must run after mTitleView is assigned, since every lookup searches that inflated view.
        initTitleView()
    }

    override fun initWebView() {
        with(mWebView.settings) {
            javaScriptCanOpenWindowsAutomatically = false
            mWebView.settings.setSupportZoom(true)
            mWebView.settings.builtInZoomControls = true
            mWebView.settings.displayZoomControls = false
            // Lets the file-scheme viewer page request the PDF from another origin.
            mWebView.settings.setAllowUniversalAccessFromFileURLs(true)
            var pdfUrl = intent.getStringExtra("pdfUrl")
            // The address is rewritten by fixAttachmentRsaUrl, then URL-encoded so its own query
            // characters stay inside the file parameter.
            mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + URLEncoder.encode(FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(pdfUrl), "UTF-8"))

        }

    }

    /**
     * 初始化标题栏
     */
    private fun initTitleView() {

        btnClose = mTitleView?.findViewById(R.id.btnClose)
        textRight = mTitleView?.findViewById(R.id.textRight)
        textTitle = mTitleView?.findViewById(R.id.textTitle)
        btnRight = mTitleView?.findViewById(R.id.btnRight)
        tvClose = mTitleView?.findViewById(R.id.tvClose)
        // The layout must contain btnRight and textRight, or these non-null assertions throw.
        btnRight!!.visibility = View.GONE
        textRight!!.visibility = View.GONE
        // The close button goes through goBack, while tvClose ends the activity at once.
        btnClose?.setOnClickListener { goBack() }
        tvClose?.setOnClickListener { finish() }

    }

}
