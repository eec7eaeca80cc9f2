/*
 * Shows a swipeable gallery of the image URLs passed in the launching Intent under "imgList",
 * opening at the page given by "position". onInitView reads those extras and sets the "n / total"
 * title. It then builds a PagerAdapter that makes one PhotoView per page, loads that page through
 * Glide, and opens PDFActivity on tap when the URL path ends in .pdf. A page-change listener keeps
 * the title counter in step with the selected page.
 */
package com.solrotra.hjtsupervise.base

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.framework.extension.toActivity
import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.project.detail.PDFActivity
import com.solrotra.hjtsupervise.util.FileUrlRsaUtil
import com.solrotra.hjtsupervise.util.GlideImageLoadUtil
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.PhoneUtil

import kotlinx.android.synthetic.main.activity_gjt_viewpage_photo.*

class ViewPagerPhotoActivity : MyBaseActivity() {

    // Set only in onInitView; every later use force-unwraps it.
    private var mPager: ViewPager? = null
    // Filled from the "imgList" extra; its size drives both the adapter's page count and the
    // title's total.
    var mImageList :ArrayList<String>? = null
    // Zero-based start page from the "position" extra, default 0; it is shown to the user as
    // mPosition + 1.
    private var mPosition = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_viewpage_photo
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        // The extras must be read before the title and adapter are built, since both read
        // mImageList and mPosition.
        getIntentData()
        // 页码数（没有图片时页面已关闭）
        updateTitle(mPosition + 1, mImageList?.size ?: 0)
        // 初始化控件
        mPager = findViewById<View>(R.id.pager) as ViewPager
        val density = resources.displayMetrics.density
        // The 15 dp gap is converted to whole pixels, e.g. 45 px at density 3.0.
        mPager!!.pageMargin = (15 * density).toInt() // page与page之间距离
        // page适配器
        mPager!!.adapter = object : PagerAdapter() {
            // Zero when the list is null, so the pager then has no pages.
            override fun getCount(): Int {
                return mImageList?.size ?: 0
            }

            // Each page gets a new PhotoView, and that same object is returned as the page key
            // that isViewFromObject compares against.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = PhotoView(this@ViewPagerPhotoActivity)
                view.enable()
                // MATRIX is the starting scale type; the bitmap callback below may switch it to
                // FIT_START.
                view.scaleType = ImageView.ScaleType.MATRIX
                if (mImageList == null && mImageList!!.size <= position) {
                    container.addView(view)
                    return view
                }
                var url = mImageList!![position]
                // The rewritten URL feeds only this Glide bitmap request; the lines below still
                // use the raw list entry.
                url = FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(url)
                //加入Glide
                Glide.with(view.context).asBitmap().load(url)
                    .into(object : SimpleTarget<Bitmap>(){
                        // Only the decoded bitmap's height is read here; the bitmap itself is not
                        // set on the view.
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val imgHeight = resource.height
                            LogUtils.d("图片高度 = $imgHeight")
                            //获取手机屏幕高度（像素）
                            val displayHeight = PhoneUtil.getDisplayHeight(view.context)
                            // An image taller than the screen, e.g. 3000 px against a 2340 px
                            // display, is aligned to its top.
                            if (displayHeight < imgHeight) {
                                LogUtils.d("设置图片从头开始$imgHeight")
                                view.scaleType = ImageView.ScaleType.FIT_START
                            }
                        }
                    })
                GlideImageLoadUtil.getInstance().loadImageFromUrl(mImageList!![position], view)
                try {
                    // Only the path part is tested, so a query string is ignored, and lower-casing
                    // matches ".PDF" too, e.g. /a/B.PDF?x=1 gives /a/b.pdf.
                    val uri = Uri.parse(mImageList!![position])
                    var path = uri?.path ?: ""
                    path = path.toLowerCase()
                    if (path.endsWith(".pdf")){
                        view.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                val intent = Intent()
                                // The raw list entry, not the rewritten URL, is passed to
                                // PDFActivity under "pdfUrl".
                                intent.putExtra("pdfUrl", mImageList!![position])
                                intent.putExtra("noTitle", false)
                                intent.putExtra("title", "文件详情")
                                toActivity(this@ViewPagerPhotoActivity, PDFActivity::class.java, intent)
                            }
                        })
                    }
                }catch (e:Exception){
                    // A parse failure only loses the PDF tap handler; the page is still added
                    // below.
                    e.printStackTrace()
                }
                // The view must be in the container before it is returned; destroyItem later
                // removes this same view.
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // The identity check works because instantiateItem returns the view itself as the
                // key.
                return view === obj
            }
        }
        // 页面切换监听
        mPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Converts the zero-based index to one-based, e.g. the third of five pages shows 3
                // / 5.
                updateTitle(position + 1, mImageList!!.size)
            }
        })

        mPager!!.currentItem = mPosition
    }

    private fun getIntentData() {
        mImageList = intent.getStringArrayListExtra("imgList")
        mPosition = intent.getIntExtra("position", 0)
        // finish() does not return from onInitView; the rest of setup still runs after it.
        if (mImageList == null || mImageList!!.size == 0) {
            finish()
        }
    }

    private fun initTitle() {
        // The blank toolbar title leaves the counter in textCenterTitle as the heading.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        // Fits the toolbar below the status bar and asks for dark status-bar text.
        immersionBar.titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    private fun updateTitle(position: Int, size: Int) {

        // Callers pass the one-based page, e.g. 2 and 7 give "2 / 7".
        val title = "$position / $size"
        findViewById<TextView>(R.id.textCenterTitle).text = title
    }

}
