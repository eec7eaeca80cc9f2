/*
 * Shared base for screens. onCreate records the activity in ActivityManager and lets initTheme run
 * before setContentView inflates the layout from setLayoutId. It then sets up the immersion bar
 * when enabledImmersionBar allows, hands over to onInitView, and last starts listening for
 * connectivity broadcasts. onDestroy removes the listener and the ActivityManager entry. Runtime
 * permissions go through PermissionGen, which reports back by calling the annotated
 * onPermissionSuccess or onPermissionFail hooks.
 */
package com.android.framework.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.framework.interfaces.IBaseLazy
import com.android.framework.permission.PermissionFail
import com.android.framework.permission.PermissionGen
import com.android.framework.permission.PermissionSuccess
import com.android.framework.utils.ActivityManager
import com.gyf.immersionbar.ImmersionBar

/**
 * Activity 基类：布局、主题、沉浸式状态栏、网络状态监听、运行时权限、软键盘
 */
abstract class BaseActivity : AppCompatActivity(), IBaseLazy {

    /**
     * Created on first access, so the instance set up in onCreate is the same one a subclass
     * reaches through immersionBar or getImmersionBar and can reconfigure.
     */
    private val mImmersionBar: ImmersionBar by lazy {
        ImmersionBar.with(this)
    }

    // Kotlin 调用方既用属性 immersionBar 也用 getImmersionBar()，属性的 JVM getter 改名以免冲突
    @get:JvmName("immersionBarProperty")
    val immersionBar: ImmersionBar
        get() = mImmersionBar

    fun getImmersionBar(): ImmersionBar = mImmersionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.getInstance().add(this)
        initTheme()
        setContentView(setLayoutId())
        if (enabledImmersionBar()) {
            onCreateImmersionBar(mImmersionBar)
        }
        onInitView(savedInstanceState)

        // 注册网络监听
        registerReceiver(mNetworkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    protected abstract fun onInitView(savedInstanceState: Bundle?)

    // 主题（在 setContentView 之前调用）
    protected open fun initTheme() {

    }

    override fun enabledImmersionBar(): Boolean {
        return true
    }

    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.init()
    }

    /**
     * 滑动返回：这里没有滑动返回控件，页面本来就不能滑动返回，调用方也都只是关闭它
     */
    fun setSwipeBackEnable(enable: Boolean) {

    }

    /**
     * @perms : 要检测的权限
     * @callback : 检测结果，1 表示全部已授权，0 表示有未授权的
     */
    protected fun checkPermission(vararg perms: String, callback: ((flag: Int) -> Unit)? = null): Int {
        // With no permissions passed, all() is true and the result is 1; CAMERA granted with
        // RECORD_AUDIO denied gives 0, and the callback receives that same value.
        val allGranted = perms.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
        val flag = if (allGranted) 1 else 0
        callback?.invoke(flag)
        return flag
    }

    /**
     * Only the permissions still missing are requested; the answer comes back through
     * onRequestPermissionsResult below.
     */
    fun needPermission(requestCode: Int, vararg perms: String) =
        PermissionGen.needPermission(this, requestCode, perms)

    /**
     * PermissionGen calls this by reflection as a virtual call, so a subclass override runs even
     * without its own annotation, and the default code -1 matches every request.
     */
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
        // Passing on the system's answer lets PermissionGen choose between the success and failure
        // hooks for this requestCode.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    fun showSoftKeyBoard(view: View) {
        view.requestFocus()
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyBoard() {
        // Falls back to the decor view when nothing has focus, so there is still a window token
        // for closing the keyboard.
        val view = currentFocus ?: window.decorView
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 同一个实例，unregisterReceiver 才能注销注册过的那个
     */
    private val mNetworkReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // activeNetworkInfo is null when no network is active, so overrides of
                // onNetworkStatusChange must accept null.
                onNetworkStatusChange(manager.activeNetworkInfo)
            }
        }
    }

    protected open fun onNetworkStatusChange(networkInfo: NetworkInfo?) {

    }

    // 标题栏返回键（setSupportActionBar 的 toolbar 导航图标）
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's navigation icon reports android.R.id.home; returning true stops further
        // menu handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Must be the same receiver instance that onCreate registered, which the lazy property
        // guarantees.
        unregisterReceiver(mNetworkReceiver)
        ActivityManager.getInstance().remove(this)
    }
}
