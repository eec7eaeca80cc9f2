/*
 * Runs the update check that MainActivity starts on setup against the test backend, with
 * UpdateUtil's static notification fields cleared and a user logged in before each test. The first
 * test follows a newer version from the dialog, through the storage-permission explainer, the
 * download and its progress dialog, to the install intent and the completion notification. The
 * second shows that postponing keeps the dialog hidden until the stored check time is reset, after
 * which a new screen builds its own dialog. The third shows that an equal version gives no dialog
 * and removes a package downloaded earlier.
 */
package com.solrotra.hjtsupervise.update

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.waitFor
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog
import com.solrotra.hjtsupervise.widget.dialog.ProgressDialog
import com.solrotra.hjtsupervise.widget.dialog.UpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class UpdateUtilTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearUpdateState() {
        // These static fields outlive a single test, so clearing them keeps a test from reusing
        // notification objects set up by an earlier one.
        UpdateUtil.mNotificationManager = null
        UpdateUtil.mBuilder = null
        login()
    }

    private fun updateDialog() = ShadowDialog.getShownDialogs().filterIsInstance<UpdateDialog>().lastOrNull()

    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val query = requestsTo("admin/app/getupgradeinfo").single().query
        // The request carries the package name and the installed version code 100; the dialog then
        // shows V1.0.1, so the backend answered with a newer version.
        assertEquals(app.packageName to "100", query["packageName"] to query["versionCode"])
        val dialog = updateDialog()!!
        assertEquals("V1.0.1", dialog.findViewById<android.widget.TextView>(R.id.widget_update_version).text.toString())
        // 无存储权限：先出说明，同意后申请
        dialog.findViewById<View>(R.id.widget_dialog_positive).performClick()
        val explainer = ShadowDialog.getLatestDialog()
        assertTrue(explainer is NormalDialog)
        explainer.findViewById<View>(R.id.widget_dialog_positive).performClick()
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(main).lastRequestedPermission.requestedPermissions)
        // Draining the permission request here keeps the later waitFor from taking it for the
        // install intent.
        shadowOf(main).nextStartedActivity // the permission request
        // The first click on the update dialog only asked for permission, so once it is granted
        // the same button is pressed again to start the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        bindDownloadService()
        dialog.findViewById<View>(R.id.widget_dialog_positive).performClick()
        assertFalse(dialog.isShowing)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        // waitFor repeats the lookup until it yields an intent, so the test tolerates the download
        // finishing after the click returns.
        val install = waitFor { shadowOf(main).nextStartedActivity }
        assertFalse(progress.isShowing)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.solrotra.hjtsupervise.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val apk = File(UpdateUtil.getDownPath(app))
        assertEquals("AppUpdategjtSupervise_v101.apk", apk.name)
        assertEquals(626L, apk.length())
        val note = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("下载完成", shadowOf(note).contentTitle)
        assertTrue(note.contentIntent != null)
    }

    @Test
    fun laterWaitsAnHourAndANewScreenGetsItsOwnDialog() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = updateDialog()!!
        dialog.findViewById<View>(R.id.widget_dialog_negative).performClick()
        assertFalse(dialog.isShowing)
        first.pause().resume()
        assertSame(dialog, updateDialog())
        assertFalse(dialog.isShowing)
        // 一小时后，另一个页面显示自己的更新框
        SharedPreXML(app).setLong("${app.packageName}.checkUpdateSysTime", 0L)
        first.pause().stop().destroy()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val again = updateDialog()!!
        assertNotSame(dialog, again)
        // The new dialog's context wraps the second activity, so it belongs to the live screen and
        // not to the destroyed one.
        assertSame(second, (again.context as ContextWrapper).baseContext)
        assertTrue(again.isShowing)
    }

    @Test
    fun noNewerVersionShowsNothingAndDropsTheOldPackage() {
        // With the installed version code raised to 101, the server's version is no longer newer,
        // so no update is offered.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 101
        val stale = File(UpdateUtil.getDownPath(app)).apply { writeText("old") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, requestsTo("/fir/latest").size)
        assertTrue(updateDialog() == null)
        assertFalse(stale.exists())
    }
}
