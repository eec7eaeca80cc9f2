/*
 * Reuses TipslDialog.Builder unchanged; leaving the negative button unset hides it, which gives a
 * single-button dialog.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.content.Context

/**
 * 只有一个按钮的提示框（标题默认隐藏，setTitleVisbility(View.VISIBLE) 后显示）：TipslDialog 不设取消按钮
 */
class TipsOneButtonDialog private constructor() {

    class Builder(context: Context) : TipslDialog.Builder(context)
}
