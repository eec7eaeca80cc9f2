// Stand-in for MultiImageSelector (me.nereo.multi_image_selector, not served by any reachable registry): only the members this app calls.
package me.nereo.multi_image_selector

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * 选图入口：start() 以 requestCode 打开 MultiImageSelectorActivity（转到系统图片选择器），
 * 选好的图片路径以 ArrayList<String> 放在结果的 "select_result" 里返回。
 */
class MultiImageSelector private constructor() {

    private var mCount = 9
    private var mMulti = true
    private var mOrigin: ArrayList<String>? = null

    /** 系统图片选择器里没有拍照格，本替身不处理这个开关 */
    fun showCamera(show: Boolean): MultiImageSelector = this

    /** 最多选几张（含 origin 里的） */
    fun count(count: Int): MultiImageSelector {
        mCount = count
        return this
    }

    fun multi(): MultiImageSelector {
        mMulti = true
        return this
    }

    /** 已选的图片路径，排在结果前面 */
    fun origin(images: ArrayList<String>): MultiImageSelector {
        mOrigin = images
        return this
    }

    fun start(activity: Activity, requestCode: Int) {
        // Starts without any storage-permission check; the library's start() first checks read
        // access to external storage and shows a toast instead when it is missing.
        activity.startActivityForResult(createIntent(activity), requestCode)
    }

    fun start(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(createIntent(fragment.requireContext()), requestCode)
    }

    private fun createIntent(context: Context) = Intent(context, MultiImageSelectorActivity::class.java)
        .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mCount)
        .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MULTI, mMulti)
        .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mOrigin)

    companion object {
        const val EXTRA_RESULT = MultiImageSelectorActivity.EXTRA_RESULT

        fun create(context: Context?): MultiImageSelector = MultiImageSelector()
    }
}
