/*
 * Shared empty-state contract: implementers supply the EmptyPromptView through getEmptyView, and
 * the default showEmptyView fills its text and image from the status found for type and then makes
 * it visible.
 */
package com.solrotra.hjtsupervise.base

import android.view.View
import android.view.ViewGroup
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.util.ViewStatusEnum
import com.solrotra.hjtsupervise.widget.EmptyPromptView

/**
 *
 * @Description:     接口：空数据View的接口
 */
interface IBaseEmptyView {

    //获取布局界面的数据 or 网络问题 的提示界面EmptyPromptView
    fun getEmptyView(view: ViewGroup): EmptyPromptView?

    //若果设置了 msg 那么以内容为主，不然就使用 type 对应的提示语
    fun showEmptyView(view: ViewGroup, type: Int = Constants.NET_NO_DATA, msg: String = "") {
        // A null result makes every step below a no-op.
        val emptyView = getEmptyView(view)
        //不向外暴露枚举类型，只需要将type传入，获取内部数据  枚举类
        val viewStatus = ViewStatusEnum.VIEW_STATUS.getViewSttus(type)
        // A non-empty msg replaces only the text; the image still comes from the status for type.
        if (StringUtil.isEmpty(msg)) {
            emptyView?.setPromptText(viewStatus.msg)
        } else {
            emptyView?.setPromptText(msg)
        }
        emptyView?.setEmptyImage(viewStatus.resId)
        emptyView?.visibility = View.VISIBLE
    }

    //不用数据的时候，隐藏提示界面
    fun dissmissEmptyView() {}


}
