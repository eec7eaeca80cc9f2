/*
 * Finds child views of one root view by id and caches them in a SparseArray. It offers chained
 * setters for text, visibility and click listeners on those children.
 */
package com.solrotra.hjtsupervise.util

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes

/**
 * 弹框内容布局的 View 助手：按 id 查找并缓存子 View（TDialog 初始化回调里使用）
 */
class ViewHelper(private val rootView: View) {

    private val mViews = SparseArray<View>()

    /** 按 id 取子 View（查到后缓存） */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes id: Int): T {
        var view: View? = mViews.get(id)
        // A cached null reads back as null, so an id that is missing from the root is searched
        // again on every call.
        if (view == null) {
            view = rootView.findViewById(id)
            mViews.put(id, view)
        }
        // The cast is unchecked, so a wrong T only fails where the result is used as that type.
        return view as T
    }

    /** 给多个 id 设置同一个点击监听 */
    fun setOnClickListener(listener: View.OnClickListener, @IdRes vararg ids: Int): ViewHelper {
        for (id in ids) {
            getView<View>(id).setOnClickListener(listener)
        }
        return this
    }

    fun setText(@IdRes id: Int, text: CharSequence?): ViewHelper {
        getView<TextView>(id).text = text
        return this
    }

    fun setVisibility(@IdRes id: Int, visibility: Int): ViewHelper {
        getView<View>(id).visibility = visibility
        return this
    }
}
