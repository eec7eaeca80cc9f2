package com.solrotra.hjtsupervise.widget

import android.content.Context
import android.widget.PopupWindow

/**
 * 选择图片（拍照 / 相册）的弹出窗口，宽高、背景、内容由调用方设置
 */
class SuperPopupWindow(context: Context?) : PopupWindow(context)
