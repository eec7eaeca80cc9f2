/*
 * Checks behaviour shared by screens, using the project list and about screens. It covers which
 * empty-state text and image each status code selects, and that loading dialogs close on failure
 * or when their screen is destroyed. It also checks that the network flag in Constants follows
 * connectivity broadcasts and blocks the update download while offline. Stopping the stub backend
 * makes the first project load fail with a network error.
 */
package com.solrotra.hjtsupervise.base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import backendstub.BackendStub
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.project.ProjectActivity
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.widget.EmptyPromptView
import com.solrotra.hjtsupervise.widget.dialog.LoadingDialog
import com.solrotra.hjtsupervise.widget.dialog.ProgressDialog
import com.solrotra.hjtsupervise.widget.dialog.UpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

/** Screens' shared parts: empty/error views by code, loading dialogs, the network-state flag. */
class MyBaseActivityTest : AppTest() {

    /**
     * Walks the view tree depth first and collects every EmptyPromptView, so single() fails on
     * zero or several.
     */
    private fun View.emptyViews(): List<EmptyPromptView> = when (this) {
        is EmptyPromptView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).emptyViews() }
        else -> emptyList()
    }

    /**
     * Pairs the prompt text with the resource id its image drawable was created from, which is
     * what the expected mipmaps are compared against.
     */
    private fun EmptyPromptView.shows(): Pair<String, Int> = findViewById<TextView>(R.id.widget_empty_text).text.toString() to
        shadowOf(findViewById<ImageView>(R.id.widget_empty_image).drawable).createdFromResId

    @Test
    fun errorCodesPickTheEmptyView() {
        login()
        BackendStub.stop()
        val projects = Robolectric.buildActivity(ProjectActivity::class.java).setup().get()
        idle()
        val shown = projects.window.decorView.emptyViews().single()
        assertEquals("网络异常，请检查网络后重试" to R.mipmap.ico_error_wlyc, shown.shows())
        // A loading dialog was shown during the failed load, and none is still showing.
        assertTrue(ShadowDialog.getShownDialogs().any { it is LoadingDialog } && ShadowDialog.getShownDialogs().none { it.isShowing })

        val box = FrameLayout(projects)
        val codes = mapOf(
            Constants.NET_NO_DATA to ("暂无内容" to R.mipmap.ico_error_zwnr), Constants.NET_NO_FAIL to ("数据加载失败" to R.mipmap.ico_error_jzsb),
            404 to ("抱歉，您访问的页面不存在" to R.mipmap.ico_error_404), 500 to ("无法连接到服务器，请稍后重试" to R.mipmap.ico_error_500),
            403 to ("没有访问权限" to R.mipmap.ico_error_fwqx), 401 to ("暂无内容" to R.mipmap.ico_error_zwnr))
        // Every code is shown into the same box. single() also proves that each call replaces the
        // previous empty view instead of adding another. 401 shares the no-content view.
        for ((code, view) in codes) {
            projects.showEmptyView(box, code)
            assertEquals("$code", view, box.emptyViews().single().shows())
        }
        // A message overrides the text but keeps the image chosen by the code.
        projects.showEmptyView(box, 500, "请稍后再试")
        assertEquals("请稍后再试" to R.mipmap.ico_error_500, box.emptyViews().single().shows())
        projects.dissmissEmptyView()
        // Dismissing only hides the view, so it stays as the box's first child.
        assertEquals(View.GONE, box.getChildAt(0).visibility)

        // a screen closed while loading takes its loading dialog with it
        val closing = Robolectric.buildActivity(ProjectActivity::class.java).setup()
        closing.get().showLoadingDialog()
        closing.get().finish()
        closing.destroy()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun offlineTheUpdateIsNotDownloaded() {
        login()
        val app = RuntimeEnvironment.getApplication()
        // Storage is granted ahead so the update flow is not stopped by a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        UpdateUtil.checkUpdate(about)
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // A null active network plus the broadcast turns the flag false once the main looper runs.
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertFalse(Constants.NET_WORK_STATUS_ABLE)

        about.findViewById<View>(R.id.superTextVersion).performClick()
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        dialog.findViewById<View>(R.id.widget_dialog_positive).performClick()
        // While offline, confirming leaves the update dialog open and opens no progress dialog.
        assertTrue(dialog.isShowing)
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog })

        // A connected Wi-Fi network turns the shared static flag back to true.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertTrue(Constants.NET_WORK_STATUS_ABLE)
    }
}
