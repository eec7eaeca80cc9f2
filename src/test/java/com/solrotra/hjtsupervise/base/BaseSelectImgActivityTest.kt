/*
 * Covers the photo path of the image-select base: a popup offers camera, gallery or cancel, and
 * the result reaches either a page file input's ValueCallback as URIs or, for the avatar,
 * compression and an upload request. Camera needs an explainer dialog and a runtime permission
 * grant before the capture intent starts. The helpers follow the order the app builds its UI:
 * choose clicks in the latest popup, allow consumes the latest dialog and permission request, and
 * takePhoto pops the capture intent that follows the grant. The workbench gallery choice also asks
 * for storage permission first.
 */
package com.solrotra.hjtsupervise.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.my.setting.MyInfoActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog
import com.solrotra.hjtsupervise.widget.WebkitActivity
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.tencent.smtt.sdk.ValueCallback
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import kotlin.random.Random

/** Photos from camera or gallery: an H5 page's file input, and MyInfo's avatar (compressed by Luban). */
class BaseSelectImgActivityTest : AppTest() {

    /**
     * A getter, so each access reads the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The exact permissions, in order, that the camera choice must request. allow compares them
     * element by element.
     */
    private val camera = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Before
    fun setUp() {
        // External storage reads as mounted before each test, so photo files can go under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    /**
     * Clicks a button in the most recently shown popup window, so call it only once the chooser
     * popup is up.
     */
    private fun choose(button: Int) =
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(button).performClick()

    /** Permission explainer, then the system asks and the user allows (the answer goes back as the system sends it). */
    private fun allow(activity: Activity, perms: Array<String>) {
        val explainer = ShadowDialog.getLatestDialog()
        assertTrue(explainer is NormalDialog && explainer.isShowing)
        explainer.findViewById<View>(R.id.widget_dialog_positive).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(perms.toList(), request.requestedPermissions.toList())
        // Popping this here stops the next nextStartedActivityForResult from returning it in place
        // of the camera or gallery intent.
        shadowOf(activity).nextStartedActivityForResult // the system's permission screen
        // The shadow grant makes later permission checks pass. The callback is then delivered by
        // hand with one GRANTED entry per permission, for example three for camera.
        shadowOf(app).grantPermissions(*perms)
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) { PackageManager.PERMISSION_GRANTED })
    }

    /** The camera app writes a photo (over Luban's 100 KB) through the FileProvider URI it was given. */
    private fun takePhoto(activity: Activity): File {
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to Constants.REQUEST_CODE_PHOTO_CAREMA, capture.intent.action to capture.requestCode)
        val uri = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.solrotra.hjtsupervise.fileprovider", uri.authority)
        // The fixed seed gives the same noisy pixels on every run. With random colours and the
        // alpha byte forced opaque, a JPEG at quality 100 stays large enough to exceed Luban's
        // threshold.
        val random = Random(1)
        val photo = Bitmap.createBitmap(IntArray(600 * 600) { random.nextInt() or (0xff shl 24) }, 600, 600, Bitmap.Config.ARGB_8888)
        // Strips the provider's path segment to map the URI back onto the real file. For example
        // /external_files/gridview/x.jpg becomes gridview/x.jpg under getExternalFilesDir(null).
        val file = File(app.getExternalFilesDir(null), uri.path!!.removePrefix("/external_files/"))
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // RESULT_OK with no data, as a camera app returns when given EXTRA_OUTPUT, so the screen
        // must find the photo at the URI it handed out.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        return file
    }

    @Test
    fun pageFileInputTakesPhotoOrPicksFromGallery() {
        login()
        val page = Robolectric.buildActivity(PublicWebviewActivity::class.java, Intent().putExtra("url", H5 + "form")).setup().get()
        val web = page.window.decorView.web()
        val chosen = mutableListOf<List<Uri>?>()
        // One callback serves all three choices, and each answer, null included, adds one entry,
        // so indexes 0, 1 and 2 match camera, gallery and cancel.
        val input = ValueCallback<Array<Uri>> { chosen.add(it?.toList()) }

        web.webChromeClient.onShowFileChooser(web, input, null)
        choose(R.id.item_popupwindows_camera)
        allow(page, camera)
        val photo = takePhoto(page)
        assertEquals(File(app.getExternalFilesDir(null), "gridview"), photo.parentFile)
        assertEquals(listOf(Uri.fromFile(photo)), chosen.single())

        web.webChromeClient.onShowFileChooser(web, input, null)
        choose(R.id.item_popupwindows_Photo)
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(MultiImageSelectorActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("select_result", arrayListOf("/sdcard/a.jpg", "/sdcard/b.jpg")))
        // The gallery returns plain paths under select_result, and they must come back as file:
        // URIs in the same order.
        assertEquals(listOf(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("file:///sdcard/b.jpg")), chosen[1])

        web.webChromeClient.onShowFileChooser(web, input, null)
        choose(R.id.item_popupwindows_cancel)
        // Cancel must still answer null. Without that answer chosen would hold two entries and
        // this index would throw.
        assertNull(chosen[2])
    }

    @Test
    fun agreementPageFileInputIsAnsweredWhenNoPhotoComesBack() {
        val page = Robolectric.buildActivity(WebkitActivity::class.java, Intent().putExtra("url", H5 + "form")).setup().get()
        val web = page.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as WebView
        val chosen = mutableListOf<List<Uri>?>()
        // WebkitActivity hosts a system WebView, so the chrome client is read through its shadow
        // and the lambda becomes the platform ValueCallback.
        shadowOf(web).webChromeClient.onShowFileChooser(web, { chosen.add(it?.toList()) }, null)
        choose(R.id.item_popupwindows_camera)
        allow(page, camera)
        // the camera app ends without writing the photo
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        shadowOf(web).webChromeClient.onShowFileChooser(web, { chosen.add(it?.toList()) }, null)
        choose(R.id.item_popupwindows_Photo)
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("select_result", arrayListOf()))
        // A camera result with no written file and an empty gallery list each end as one null
        // answer.
        assertEquals(listOf(null, null), chosen)
    }

    @Test
    fun avatarPhotoIsCompressedBeforeUpload() {
        login()
        val info = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        info.findViewById<View>(R.id.layoutUserIcon).performClick()
        choose(R.id.item_popupwindows_camera)
        allow(info, camera)
        val photo = takePhoto(info)
        // Luban writes into luban_disk_cache. Exactly one output is expected, non-empty and
        // smaller than the original photo.
        val compressed = File(app.cacheDir, "luban_disk_cache").listFiles()!!.single()
        assertTrue(compressed.length() in 1 until photo.length())
        assertEquals(1, requestsTo("ServletUpdateUserInf").size)
        assertEquals("修改用户头像成功", lastToast())
    }

    @Test
    fun workbenchFileInputPicksFromGallery() {
        login()
        val (main, workbench) = mainTab(1)
        val web = workbench.requireView().web()
        var chosen: List<Uri>? = null
        web.webChromeClient.onShowFileChooser(web, ValueCallback { chosen = it?.toList() }, null)
        choose(R.id.item_popupwindows_Photo)
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // On the workbench tab the permission request lands on the hosting main activity, which
        // also receives the gallery result.
        allow(main, storage)
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(MultiImageSelectorActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf("/sdcard/a.jpg")))
        assertEquals(listOf(Uri.parse("file:///sdcard/a.jpg")), chosen)
    }
}
