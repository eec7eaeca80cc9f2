// Stand-in for Banner 1.4 (com.youth.banner, not served by any reachable registry): only the members this app calls.
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

/**
 * 轮播图：start() 时用 ImageLoader 为每张图建一个 ImageView 叠放，当前一张可见，
 * 每隔 delayTime 毫秒换下一张；点击时回调 OnBannerClick(当前位置)。
 */
class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var mImages: List<*> = emptyList<Any>()
    private var mImageLoader: ImageLoader? = null
    private var mDelayTime = 2000
    private var mCurrent = 0

    /**
     * Pages only swap visibility on a timer, with no swipe and no indicator; the library's Banner
     * pages through a ViewPager and draws an indicator.
     */
    private val mTurn = object : Runnable {
        override fun run() {
            showPage((mCurrent + 1) % childCount)
            postDelayed(this, mDelayTime.toLong())
        }
    }

    fun setImages(imageUrls: List<*>): Banner {
        mImages = imageUrls
        return this
    }

    fun setImageLoader(imageLoader: ImageLoader): Banner {
        mImageLoader = imageLoader
        return this
    }

    fun setDelayTime(delayTime: Int): Banner {
        mDelayTime = delayTime
        return this
    }

    fun setOnBannerListener(listener: OnBannerListener): Banner {
        setOnClickListener {
            if (childCount > 0) listener.OnBannerClick(mCurrent)
        }
        return this
    }

    /** 按当前的图片和加载器重建各页，从第一张开始轮播 */
    fun start(): Banner {
        removeCallbacks(mTurn)
        removeAllViews()
        mCurrent = 0
        for ((i, path) in mImages.withIndex()) {
            val imageView = mImageLoader?.createImageView(context) ?: ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            if (path != null) mImageLoader?.displayImage(context, path, imageView)
            imageView.visibility = if (i == 0) VISIBLE else INVISIBLE
            addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        scheduleTurn()
        return this
    }

    private fun showPage(position: Int) {
        getChildAt(mCurrent)?.visibility = INVISIBLE
        mCurrent = position
        getChildAt(mCurrent)?.visibility = VISIBLE
    }

    /** 只在挂到窗口上且多于一张时自动轮播 */
    private fun scheduleTurn() {
        removeCallbacks(mTurn)
        if (childCount > 1 && isAttachedToWindow) postDelayed(mTurn, mDelayTime.toLong())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleTurn()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(mTurn)
        super.onDetachedFromWindow()
    }
}
