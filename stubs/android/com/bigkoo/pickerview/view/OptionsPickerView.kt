// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview, not served by any reachable registry): only the members this app calls.
package com.bigkoo.pickerview.view

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder

/**
 * 一级或两级联动的条件选择器：show() 时在 decorView 上盖一层半透明遮罩，底部是
 * “取消 / 标题 / 确定”一栏和一到两个滚轮（NumberPicker，第二级随第一级换内容）。
 * 点“确定”回调 onOptionsSelect 并关闭，点“取消”或遮罩只关闭。
 * 视图带 tag 便于查找：滚轮 "options1"/"options2"，按钮 "btnSubmit"/"btnCancel"。
 */
class OptionsPickerView<T> internal constructor(private val mBuilder: OptionsPickerBuilder) {

    private var mOptions1Items: List<T> = emptyList()
    private var mOptions2Items: List<List<T>>? = null
    private var mRootView: View? = null

    fun setPicker(optionsItems: List<T>) {
        setPicker(optionsItems, null)
    }

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>?) {
        mOptions1Items = options1Items
        mOptions2Items = options2Items
    }

    fun show() {
        val decorView = mBuilder.decorView ?: (mBuilder.context as? Activity)?.window?.decorView as? ViewGroup ?: return
        dismiss()
        val context = decorView.context
        val density = context.resources.displayMetrics.density

        val wheel1 = createWheel(decorView, "options1")
        val wheel2 = createWheel(decorView, "options2")
        fillWheel(wheel1, mOptions1Items)
        val items2 = mOptions2Items
        if (items2 == null) {
            wheel2.visibility = View.GONE
        } else {
            fillWheel(wheel2, items2.getOrNull(0) ?: emptyList())
            wheel1.setOnValueChangedListener { _, _, newVal ->
                fillWheel(wheel2, items2.getOrNull(newVal) ?: emptyList())
            }
        }

        val cancel = createButton(decorView, "取消", mBuilder.cancelColor, "btnCancel")
        cancel.setOnClickListener { dismiss() }
        val submit = createButton(decorView, "确定", mBuilder.submitColor, "btnSubmit")
        submit.setOnClickListener {
            if (mOptions1Items.isNotEmpty()) {
                val option2 = if (items2 == null) 0 else wheel2.value
                // This stub builds at most two linked wheels, so the third position is always 0,
                // while the library can also show a third linked level.
                mBuilder.listener.onOptionsSelect(wheel1.value, option2, 0, it)
            }
            dismiss()
        }
        val title = TextView(context).apply {
            text = mBuilder.titleText
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, mBuilder.titleSize.toFloat())
        }
        val topBar = LinearLayout(context).apply {
            setBackgroundColor(Color.parseColor("#f5f5f5"))
            addView(cancel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
            addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            addView(submit, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        val wheels = LinearLayout(context).apply {
            addView(wheel1, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(wheel2, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            // 吃掉面板上的点击，免得落到遮罩上关闭
            isClickable = true
            addView(topBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (44 * density).toInt()))
            addView(wheels, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        val root = FrameLayout(context).apply {
            setBackgroundColor(Color.parseColor("#60000000"))
            setOnClickListener { dismiss() }
            addView(panel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        decorView.addView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mRootView = root
    }

    private fun dismiss() {
        mRootView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mRootView = null
    }

    /**
     * The wheels here are platform NumberPickers, whereas the library draws its own wheel view.
     */
    private fun createWheel(parent: ViewGroup, tag: String) = NumberPicker(parent.context).apply {
        this.tag = tag
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
        // NumberPicker has no text-size setter below API 29, so contentTextSize is ignored there,
        // unlike the library, which applies it on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mBuilder.contentTextSize.toFloat(),
                parent.resources.displayMetrics)
        }
    }

    /** 换滚轮内容（显示各项的 toString()），回到第一项；没有内容时不显示 */
    private fun fillWheel(wheel: NumberPicker, items: List<T>) {
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = (items.size - 1).coerceAtLeast(0)
        wheel.value = 0
        if (items.isNotEmpty()) wheel.displayedValues = items.map { it.toString() }.toTypedArray()
        wheel.wrapSelectorWheel = false
        wheel.visibility = if (items.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    private fun createButton(parent: ViewGroup, text: String, color: Int, tag: String) = TextView(parent.context).apply {
        this.text = text
        this.tag = tag
        gravity = Gravity.CENTER
        setTextColor(color)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, mBuilder.subCalSize.toFloat())
        val padding = (15 * parent.resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
    }
}
