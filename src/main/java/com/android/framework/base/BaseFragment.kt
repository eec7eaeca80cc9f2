/*
 * Abstract fragment base that inflates setLayoutId(), calls onInitView, and applies the immersion
 * bar through onLazyLoad only once the fragment is both visible and has a view. Visibility comes
 * from two sources: setUserVisibleHint sets mIsVisible, and onHiddenChanged dispatches
 * onShow/onVisible or onInvisible. A connectivity BroadcastReceiver is registered on the activity
 * in onViewCreated and unregistered in onDestroyView, forwarding the active network info to
 * onNetworkStatusChange. It also offers permission helpers, with results passed to PermissionGen.
 */
package com.android.framework.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.android.framework.interfaces.IBaseLazy
import com.android.framework.interfaces.IFragmentVisibleChanged
import com.android.framework.permission.PermissionFail
import com.android.framework.permission.PermissionGen
import com.android.framework.permission.PermissionSuccess
import com.gyf.immersionbar.ImmersionBar

abstract class BaseFragment : Fragment(), IBaseLazy, IFragmentVisibleChanged {

    // 画view
    private lateinit var mRootView: View

    // 是否可见
    private var mIsVisible: Boolean = false

    // 是否预加载
    private var mIsPrepare: Boolean = false

    /**
     * Set in onViewCreated so onLazyLoad cannot apply the bar before a view exists.
     */
    private var mIsImmersion: Boolean = false

    private var mActivity: Activity? = null


    private val mImmersionBar: ImmersionBar by lazy {
        ImmersionBar.with(this).keyboardEnable(true)
    }

    /**
     * The property getter and getImmersionBar() would both compile to getImmersionBar on the JVM,
     * so the getter is renamed to avoid the clash.
     */
    @get:JvmName("immersionBarProperty")
    val immersionBar
        get() = mImmersionBar

    fun getImmersionBar(): ImmersionBar = mImmersionBar


    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.init()
    }

    fun needPermission(requestCode: Int, vararg permissions: String) =
        PermissionGen.needPermission(this, requestCode, permissions)

    /**
     * @permissions : 要检测的权限
     * @callback : 检测回调结果
     */
    protected fun checkPermission(permissions: Array<String>, callback: ((flag: Int) -> Unit)? = null): Int {
        // Stays 1 below Android M, where permissions are not checked at runtime; an empty array
        // also yields 1.
        var flag: Int = 1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var isAllPermissionGranted: Boolean = true
            for (permission in permissions) {
                //检查权限
                val result = ActivityCompat.checkSelfPermission(activity!!, permission)
                // Once one permission is denied the flag stays false. For example, [granted,
                // denied, granted] leaves it false, so flag is 0.
                if (isAllPermissionGranted && result == PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionGranted = true
                } else {
                    isAllPermissionGranted = false
                }
            }
            flag = if (isAllPermissionGranted) 1 else 0
        }
        // The callback receives the same value that is returned.
        callback?.invoke(flag)
        return flag
    }
    /**
     * A vararg String compiles to the same String[] signature as the array overload, so it needs a
     * distinct JVM name.
     */
    @JvmName("checkPermissionVararg")
    protected fun checkPermission(vararg permissions: String, callback: ((flag: Int) -> Unit)? = null): Int =
        checkPermission(arrayOf(*permissions), callback)

    @PermissionSuccess
    override fun onPermissionSuccess(requestCode: Int) {

    }

    @PermissionFail
    override fun onPermissionFail(requestCode: Int) {

    }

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
        // The host must be an Activity; any other Context makes this cast throw.
        mActivity = context as Activity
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
        //初始化view
        mIsPrepare = true
        // Both flags are set before onLazyLoad so that a hint already received before view
        // creation lets the bar apply now.
        mIsImmersion = true
        onInitView(mRootView)
        onLazyLoad()

        /**
         * 注册网络监听
         */
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered on the activity and paired with the unregister in onDestroyView; the lazy
        // receiver guarantees the same instance is used for both.
        activity!!.registerReceiver(mNetworkReceiver, filter)
    }

    override fun enabledImmersionBar(): Boolean {
        return true
    }

    protected abstract fun onInitView(rootView: View)

    override fun onVisible() {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        println("${javaClass.simpleName}.onHiddenChanged -> $hidden")
        // Showing re-initialises the bar and calls onShow before onVisible; hiding only calls
        // onInvisible.
        if (!hidden) {
            mImmersionBar.init()
            onShow()
        }
        if (hidden) {
            onInvisible()
        } else if (!hidden) {
            onVisible()
        }
    }

    override fun onInvisible() {

    }

    open fun onShow() {

    }

    private val mNetworkReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // activeNetworkInfo may be null when no network is active, so overrides receive a
                // nullable value.
                onNetworkStatusChange(manager.activeNetworkInfo)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        activity!!.unregisterReceiver(mNetworkReceiver)
    }

    protected open fun onNetworkStatusChange(networkInfo: NetworkInfo?) {

    }


    /**
     * This can be called before the view exists; in that case mIsImmersion is still false and the
     * bar is applied later from onViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            mIsVisible = true
            onLazyLoad()
        } else {
            mIsVisible = false
        }
    }

    /**
     * 切换沉浸式
     */
    private fun onLazyLoad() {
        if (mIsVisible && mIsPrepare) {
            mIsPrepare = false
        }
        // The bar is applied only when all three conditions hold. For example, with the hint set
        // but the view not yet created, mIsImmersion is false and nothing happens.
        if (mIsVisible && mIsImmersion && enabledImmersionBar()) {
            onCreateImmersionBar(mImmersionBar)
        }
    }


    /**
     * Throws if the fragment is detached or the id is not found in the activity.
     */
    private fun <T : View> findActivityViewById(@IdRes id: Int): T = mActivity?.findViewById<T>(id)!!
}
