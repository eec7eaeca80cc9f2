package com.android.framework.interfaces

/**
 * Fragment 显示 / 隐藏回调
 */
interface IFragmentVisibleChanged {

    // 变为可见
    fun onVisible()

    // 变为不可见
    fun onInvisible()
}
