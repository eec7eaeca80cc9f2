/*
 * Tests the About screen's version row, intro link and two switches. The version row only toasts
 * when UpdateUtil holds no ApkInfo, and shows the update dialog when it holds one. UpdateUtil's
 * static fields are set directly, so each case sets them before opening the screen. The push and
 * recommend switches confirm through a dialog fragment, and their off state is stored so a newly
 * opened screen shows it.
 */
package com.solrotra.hjtsupervise.my.setting

import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.allen.library.SuperTextView
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.domain.ApkInfo
import com.solrotra.hjtsupervise.update.UpdateUtil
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

class AboutActivityTest : AppTest() {

    private fun open() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    /** 在确认框里点 取消/确定 */
    private fun answer(a: AboutActivity, id: Int) {
        idle()
        // Takes the last DialogFragment, the confirm dialog just opened, and clicks a view inside
        // its Dialog.
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().last()
        dialog.requireDialog().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun versionUpdateEntryAndIntroPage() {
        // With mApkInfo null there is no update, so tapping the row only shows a toast.
        UpdateUtil.mApkInfo = null
        var a = open()
        val app = RuntimeEnvironment.getApplication()
        // The expected label is built from the installed versionName.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("版本号：v$version", a.findViewById<TextView>(R.id.textVersion).text)
        a.findViewById<View>(R.id.superTextVersion).performClick()
        assertEquals("当前已是最新版本", lastToast())

        UpdateUtil.mApkInfo = ApkInfo(versionName = "1.0.1", url = "http://localhost:8765/aigx/files/app/hjtsupervise-1.0.1.apk")
        // Clearing mUpdateDialog keeps a dialog from an earlier case from being reused.
        UpdateUtil.mUpdateDialog = null
        a = open()
        // the automatic prompt came first and was put off: the user's own tap still shows the dialog
        UpdateUtil.showUpdateDialog(a)
        // Dismissing the automatic prompt first means the dialog checked below can only have come
        // from the tap.
        UpdateUtil.dismissUpdateDialog()
        assertEquals("有新版本 V 1.0.1", a.findViewById<SuperTextView>(R.id.superTextVersion).rightString)
        a.findViewById<View>(R.id.superTextVersion).performClick()
        // The latest dialog must be an UpdateDialog and still showing.
        assertTrue(ShadowDialog.getLatestDialog() is UpdateDialog && ShadowDialog.getLatestDialog().isShowing)

        a.findViewById<View>(R.id.superTextAbout).performClick()
        val intro = shadowOf(a).nextStartedActivity
        assertEquals(WebWiewActivity::class.java.name, intro.component!!.className)
        assertEquals("桂建通介绍", intro.getStringExtra("title"))
    }

    @Test
    fun pushAndRecommendSwitchesConfirmAndAreStored() {
        val app = RuntimeEnvironment.getApplication()
        var a = open()
        // The lambdas look the switch up again on each call, so they follow whichever screen a
        // points to after reassignment.
        val push = { a.findViewById<SuperTextView>(R.id.stvClosePushMessage).switch }
        val recommend = { a.findViewById<SuperTextView>(R.id.stvCloseRecommend).switch }
        assertTrue(push().isChecked && recommend().isChecked)
        // 关推送要确认：取消则开关回到开
        push().isChecked = false
        answer(a, R.id.negativeButton)
        assertTrue(push().isChecked)
        assertFalse(JPushInterface.isPushStopped(app))
        push().isChecked = false
        answer(a, R.id.positiveButton)
        assertTrue(JPushInterface.isPushStopped(app))
        // The recommend switch has no push side effect to check; only its stored off state is
        // verified after reopening.
        recommend().isChecked = false
        answer(a, R.id.positiveButton)

        // 重新进入仍是关；打开推送立即恢复
        a = open()
        assertFalse(push().isChecked)
        assertFalse(recommend().isChecked)
        push().isChecked = true
        assertFalse(JPushInterface.isPushStopped(app))
        // Reopening once more shows that the on state was stored as well.
        a = open()
        assertTrue(push().isChecked)
    }
}
