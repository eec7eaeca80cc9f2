// Stand-in for FlycoTabLayout SlidingTabLayout (not served by any reachable registry): only the members this app calls.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * 跟随 ViewPager 的滑动标签栏：每页一个标签（标题取 adapter 的 getPageTitle），点标签切页，
 * 切页时选中标签变色并在其下画指示线；每个标签可显示一个消息红点/数字（showMsg/hideMsg）。
 */
class SlidingTabLayout(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs),
    ViewPager.OnPageChangeListener {

    private val mTabsContainer = LinearLayout(context)
    private var mViewPager: ViewPager? = null
    private var mCurrentTab = 0
    private var mTabSpaceEqual = false
    private var mTabPadding = dp(20f)
    private val mIndicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = INDICATOR_COLOR }

    init {
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        setWillNotDraw(false)
        addView(mTabsContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** 标签是否平分宽度 */
    fun setTabSpaceEqual(tabSpaceEqual: Boolean) {
        mTabSpaceEqual = tabSpaceEqual
        updateTabStyles()
    }

    /** 标签左右内边距，单位 dp */
    fun setTabPadding(tabPadding: Float) {
        mTabPadding = dp(tabPadding)
        updateTabStyles()
    }

    /** 绑定 ViewPager（须已设好 adapter），按其页数和标题建标签 */
    fun setViewPager(vp: ViewPager) {
        val adapter = vp.adapter ?: throw IllegalStateException("ViewPager or ViewPager adapter can not be NULL !")
        mViewPager?.removeOnPageChangeListener(this)
        mViewPager = vp
        vp.addOnPageChangeListener(this)
        mTabsContainer.removeAllViews()
        for (i in 0 until adapter.count) {
            val tab = FrameLayout(context)
            // 红点按 setMsgMargin 可伸进内边距
            tab.clipToPadding = false
            val title = TextView(context)
            title.text = adapter.getPageTitle(i)
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            title.gravity = Gravity.CENTER
            tab.addView(title, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            val msg = TextView(context)
            msg.setTextColor(Color.WHITE)
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            msg.gravity = Gravity.CENTER
            msg.background = GradientDrawable().apply {
                cornerRadius = dp(9f)
                setColor(MSG_COLOR)
            }
            msg.visibility = GONE
            tab.addView(msg, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
            tab.setOnClickListener {
                if (vp.currentItem != i) vp.currentItem = i
            }
            mTabsContainer.addView(tab)
        }
        updateTabStyles()
        updateTabSelection(vp.currentItem)
    }

    /** 第 tab 个标签的标题；标签本身是它的父 View（点它切页） */
    fun getTitleView(tab: Int): TextView = tabAt(tab).getChildAt(0) as TextView

    /** 第 position 个标签的消息红点 */
    fun getMsgView(position: Int): TextView = tabAt(position).getChildAt(1) as TextView

    /** 显示消息：num > 0 显示数字（超过 99 显示 99+），否则显示一个小红点 */
    fun showMsg(position: Int, num: Int) {
        if (mTabsContainer.childCount == 0) return
        val msg = getMsgView(position.coerceAtMost(mTabsContainer.childCount - 1))
        val lp = msg.layoutParams
        if (num <= 0) {
            msg.text = ""
            msg.setPadding(0, 0, 0, 0)
            lp.width = dp(5f).toInt()
            lp.height = dp(5f).toInt()
        } else {
            msg.text = if (num > 99) "99+" else num.toString()
            msg.setPadding(dp(5f).toInt(), 0, dp(5f).toInt(), 0)
            msg.minWidth = dp(18f).toInt()
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT
            lp.height = dp(18f).toInt()
        }
        msg.layoutParams = lp
        msg.visibility = VISIBLE
    }

    fun hideMsg(position: Int) {
        if (mTabsContainer.childCount == 0) return
        getMsgView(position.coerceAtMost(mTabsContainer.childCount - 1)).visibility = GONE
    }

    /**
     * 摆放消息红点：距标签左边 内边距 + 标题文字宽 + leftPadding(dp)，
     * 距顶部 (栏高 - 文字高) / 2 - bottomPadding(dp)
     */
    fun setMsgMargin(position: Int, leftPadding: Float, bottomPadding: Float) {
        if (mTabsContainer.childCount == 0) return
        val index = position.coerceAtMost(mTabsContainer.childCount - 1)
        val title = getTitleView(index)
        val textWidth = title.paint.measureText(title.text.toString())
        val textHeight = title.paint.descent() - title.paint.ascent()
        val lp = getMsgView(index).layoutParams as FrameLayout.LayoutParams
        // 标签的左内边距已把子 View 右移了 mTabPadding
        lp.leftMargin = (textWidth + dp(leftPadding)).toInt()
        lp.topMargin = if (height > 0) ((height - textHeight) / 2 - dp(bottomPadding)).toInt() else 0
        getMsgView(index).layoutParams = lp
    }

    override fun onPageSelected(position: Int) {
        updateTabSelection(position)
    }

    /**
     * Empty, so the indicator and the tab scroll jump only when a page is selected; the library's
     * SlidingTabLayout moves them along with the swipe.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mCurrentTab >= mTabsContainer.childCount) return
        // 指示线：选中标签标题下方，与文字同宽
        val tab = tabAt(mCurrentTab)
        val title = getTitleView(mCurrentTab)
        val center = mTabsContainer.left + tab.left + tab.width / 2f
        val half = title.paint.measureText(title.text.toString()) / 2
        canvas.drawRect(center - half, height - dp(2f), center + half, height.toFloat(), mIndicatorPaint)
    }

    private fun tabAt(index: Int) = mTabsContainer.getChildAt(index) as FrameLayout

    private fun updateTabStyles() {
        for (i in 0 until mTabsContainer.childCount) {
            val tab = tabAt(i)
            tab.setPadding(mTabPadding.toInt(), 0, mTabPadding.toInt(), 0)
            tab.layoutParams = if (mTabSpaceEqual) {
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            }
        }
    }

    private fun updateTabSelection(position: Int) {
        mCurrentTab = position
        for (i in 0 until mTabsContainer.childCount) {
            val title = getTitleView(i)
            val selected = i == position
            tabAt(i).isSelected = selected
            title.setTextColor(if (selected) SELECT_COLOR else UNSELECT_COLOR)
            title.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
        if (position < mTabsContainer.childCount) {
            // 把选中标签滚到中间
            val tab = tabAt(position)
            smoothScrollTo(tab.left - (width - tab.width) / 2, 0)
        }
        invalidate()
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private companion object {
        // Fixed colors: the attrs given to the constructor are never read, whereas the library
        // takes tab colors, indicator style and text sizes from its tl_ XML attributes.
        val SELECT_COLOR = Color.parseColor("#333333")
        val UNSELECT_COLOR = Color.parseColor("#999999")
        val INDICATOR_COLOR = Color.parseColor("#009BFF")
        val MSG_COLOR = Color.parseColor("#FF3B30")
    }
}
