// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview, not served by any reachable registry): only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

/**
 * 条件选择器的配置；build() 得到选择器，字号单位为 sp
 */
class OptionsPickerBuilder(internal val context: Context?, internal val listener: OnOptionsSelectListener) {
    internal var titleText = ""
    internal var decorView: ViewGroup? = null
    internal var titleSize = 18
    internal var subCalSize = 17
    internal var contentTextSize = 18
    internal var cancelColor = Color.parseColor("#057dff")
    internal var submitColor = Color.parseColor("#057dff")

    fun setTitleText(text: String): OptionsPickerBuilder {
        titleText = text
        return this
    }

    /** 选择器盖在这个 ViewGroup 上显示 */
    fun setDecorView(decorView: ViewGroup): OptionsPickerBuilder {
        this.decorView = decorView
        return this
    }

    fun setTitleSize(size: Int): OptionsPickerBuilder {
        titleSize = size
        return this
    }

    /** “取消”“确定”的字号 */
    fun setSubCalSize(size: Int): OptionsPickerBuilder {
        subCalSize = size
        return this
    }

    fun setContentTextSize(size: Int): OptionsPickerBuilder {
        contentTextSize = size
        return this
    }

    fun setCancelColor(color: Int): OptionsPickerBuilder {
        cancelColor = color
        return this
    }

    fun setSubmitColor(color: Int): OptionsPickerBuilder {
        submitColor = color
        return this
    }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
}
