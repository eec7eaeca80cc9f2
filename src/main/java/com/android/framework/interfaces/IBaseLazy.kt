package com.android.framework.interfaces

import com.gyf.immersionbar.ImmersionBar

/**
 * Activity / Fragment / DialogFragment 基类的公共约定
 */
interface IBaseLazy {

    // 布局id
    fun setLayoutId(): Int

    // 是否使用沉浸式状态栏
    fun enabledImmersionBar(): Boolean

    // 配置沉浸式状态栏（enabledImmersionBar 为 true 时调用）
    fun onCreateImmersionBar(immersionBar: ImmersionBar)

    // 权限申请成功
    fun onPermissionSuccess(requestCode: Int)

    // 权限申请失败
    fun onPermissionFail(requestCode: Int)
}
