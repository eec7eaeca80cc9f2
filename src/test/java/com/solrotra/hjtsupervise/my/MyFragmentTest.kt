/*
 * Tests the profile tab, tab 5. The user name is cut to 15 characters plus an ellipsis and shown
 * with the followed-project count, and pull-to-refresh fetches the name again. Four entries each
 * start their own screen. Clearing the cache deletes files under cacheDir only after confirmation.
 * Logging out clears the login data and the web cookie, blanks the name and count, and starts
 * LoginActivity while MainActivity stays open.
 */
package com.solrotra.hjtsupervise.my

import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.EditPassActivity
import com.solrotra.hjtsupervise.my.setting.help.HelpAndFeedBackActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.MyProjectActivity
import com.solrotra.hjtsupervise.util.LoginUtil
import com.tencent.smtt.sdk.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MyFragmentTest : AppTest() {

    private fun openMyTab(): Pair<MainActivity, View> = mainTab(5).let { (main, tab) -> main to tab.requireView() }

    /**
     * Presses the positive button of the latest dialog, the confirm step of both cache clearing
     * and logout.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.widget_dialog_positive).performClick()

    @Test
    fun showsNameCutTo15AndFollowedCountAndOpensEntries() {
        login()
        // The name is changed on the stub before the tab opens; blockingFirst waits for that call
        // to complete.
        NetWorkUtil.create().updateUserName(hashMapOf("userName" to "广西壮族自治区住房和城乡建设厅监管员")).blockingFirst()
        val (main, view) = openMyTab()
        // The 18-character name keeps its first 15 characters and gets "..." appended.
        assertEquals("广西壮族自治区住房和城乡建设厅...", view.findViewById<TextView>(R.id.textName).text)
        assertEquals("22", view.findViewById<TextView>(R.id.textProjectCount).text)
        // 刚好 15 个字时原样显示（下拉刷新重新取）
        NetWorkUtil.create().updateUserName(hashMapOf("userName" to "广西壮族自治区住房和城乡建设厅")).blockingFirst()
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        assertEquals("广西壮族自治区住房和城乡建设厅", view.findViewById<TextView>(R.id.textName).text)

        val entries = mapOf(R.id.layoutMyProject to MyProjectActivity::class.java, R.id.layoutModifyPwd to EditPassActivity::class.java,
            R.id.layoutAppInfo to AboutActivity::class.java, R.id.layoutHelp to HelpAndFeedBackActivity::class.java)
        // Each click must start its own screen, compared by class name.
        for ((id, screen) in entries) {
            view.findViewById<View>(id).performClick()
            assertEquals(screen.name, startedActivity(main))
        }
    }

    @Test
    fun clearCacheAfterConfirm() {
        login()
        val (_, view) = openMyTab()
        // A file is written under cacheDir/img so the clear has something to delete.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "img/a.png").apply { parentFile!!.mkdirs(); writeText("x") }
        view.findViewById<View>(R.id.layoutCleanCache).performClick()
        // Choosing the negative button leaves the file in place.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.widget_dialog_negative).performClick()
        assertTrue(cached.exists())
        view.findViewById<View>(R.id.layoutCleanCache).performClick()
        confirm()
        assertFalse(cached.exists())
        assertEquals("清空成功", lastToast())
    }

    @Test
    fun logoutClearsLoginAndGoesToLogin() {
        login()
        val url = "http://localhost:8765/h5/"
        // The cookie is set first so that its removal by logout can be observed.
        CookieManager.getInstance().setCookie(url, "JSESSIONID=" + LoginUtil.getToken())
        val (main, view) = openMyTab()
        view.findViewById<View>(R.id.layoutLoginOut).performClick()
        confirm()
        assertFalse(LoginUtil.isLogin())
        assertNull(LoginUtil.getLoginData())
        assertTrue(CookieManager.getInstance().getCookie(url).isNullOrEmpty())
        assertEquals("", view.findViewById<TextView>(R.id.textName).text)
        assertEquals("", view.findViewById<TextView>(R.id.textProjectCount).text)
        assertEquals(LoginActivity::class.java.name, startedActivity(main))
        // LoginActivity is started while MainActivity stays open.
        assertFalse(main.isFinishing)
    }
}
