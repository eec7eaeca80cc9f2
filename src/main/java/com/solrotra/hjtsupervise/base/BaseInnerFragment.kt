package com.solrotra.hjtsupervise.base

/**
 * 内嵌在 Activity / MyBaseFragment 中的列表 Fragment 基类：刷新、加载框、空页面、EventBus 同 MyBaseFragment，
 * 加载框由宿主的 setFragmentLoadingDialogListener 接管，销毁时注销 EventBus
 */
abstract class BaseInnerFragment : MyBaseFragment() {

    // 宿主注册的加载框回调（MyBaseActivity / MyBaseFragment.setFragmentLoadingDialogListener）
    fun setOnLoadingDialogListener(listener: OnLoadingDialogListener) {
        setmOnLoadingDialogListener(listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }
}
