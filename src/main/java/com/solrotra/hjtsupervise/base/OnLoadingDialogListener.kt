package com.solrotra.hjtsupervise.base

/**
 * Fragment 的加载框交给宿主（Activity 或外层 Fragment）显示
 */
interface OnLoadingDialogListener {
    fun showLoadingDialog()

    fun dismissLoadingDialog()
}
