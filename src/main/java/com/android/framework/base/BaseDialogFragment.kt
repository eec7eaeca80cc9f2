/*
 * Abstract dialog base that inflates the layout from setLayoutId() in onCreateView and then, in
 * onViewCreated, hands the root view to the subclass's onInitView before applying the immersion
 * bar if enabledImmersionBar() allows it. onStart, which runs after those view callbacks, makes
 * touches outside the dialog cancel it and stores the dialog window and the screen size in
 * mWindow, mWidth and mHeight. Permission results are passed on to PermissionGen. onDestroy
 * re-initialises the host BaseActivity's immersion bar.
 */
package com.android.framework.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.android.framework.R
import com.android.framework.interfaces.IBaseLazy
import com.android.framework.permission.PermissionFail
import com.android.framework.permission.PermissionGen
import com.android.framework.permission.PermissionSuccess
import com.gyf.immersionbar.ImmersionBar

abstract class BaseDialogFragment : DialogFragment(), IBaseLazy {

    /**
     * Assigned in onCreateView, so it is usable from onInitView onward.
     */
    lateinit var mRootView: View
    /**
     * Assigned only in onStart, which runs after onViewCreated, so reading it inside onInitView
     * throws because the lateinit is still unset.
     */
    lateinit var mWindow: Window
    /**
     * Stays 0 until onStart fills it with the screen size in pixels.
     */
    var mWidth: Int = 0
    var mHeight: Int = 0
    private var mActivity: BaseActivity? = null

    /**
     * Built lazily against both the activity and this dialog; its first read is in onViewCreated,
     * after the dialog exists.
     */
    private val mImmersionBar: ImmersionBar by lazy {
        ImmersionBar.with(requireActivity(), requireDialog())
    }

    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.init()
    }

    @PermissionSuccess
    override fun onPermissionSuccess(requestCode: Int) {

    }

    @PermissionFail
    override fun onPermissionFail(requestCode: Int) {

    }

    protected fun needPermission(requestCode: Int, vararg permissions: String) =
        PermissionGen.needPermission(this, requestCode, permissions)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionGen.onRequestPermissionsResult(
            this, requestCode, permissions,
            grantResults
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a BaseActivity host is kept, so with any other host onDestroy leaves the activity's
        // bar untouched.
        if (context is BaseActivity) {
            mActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog)

    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog!!.setCanceledOnTouchOutside(true)
        //控制大小
        mWindow = dialog.window!!
        // getRealMetrics reports the full display including system decorations, while the
        // resources metrics in the else branch may report a smaller usable area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val display = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getRealMetrics(display)
            mWidth = display.widthPixels
            mHeight = display.heightPixels
        } else {
            val metrics = resources.displayMetrics
            mWidth = metrics.widthPixels
            mHeight = metrics.heightPixels
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(setLayoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(mRootView)
        if (enabledImmersionBar()) {
            onCreateImmersionBar(mImmersionBar)
        }
    }

    override fun enabledImmersionBar(): Boolean {
        return true
    }

    protected abstract fun onInitView(rootView: View)


    override fun onDestroy() {
        super.onDestroy()
        // Re-applies the host activity's bar setup with keyboard handling after the dialog's own
        // bar configuration goes away.
        mActivity?.immersionBar?.keyboardEnable(true)?.init()
    }

}
