/*
 * Tests the profile screen for a signed-in user. The values shown come from the login data, and
 * the mobile row opens CheckSafeActivity or BindMobileActivity depending on whether a mobile is
 * bound. Name and company edits go through dialogs and are sent to ServletUpdateUserInf. The
 * avatar test writes a large picture file, returns it as a gallery result, and checks that the
 * uploaded base64 photo is at most 200 KB and that the stored photo URL points at the backend.
 */
package com.solrotra.hjtsupervise.my.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.my.setting.bindmobile.BindMobileActivity
import com.solrotra.hjtsupervise.my.setting.bindmobile.CheckSafeActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

class MyInfoActivityTest : AppTest() {

    private fun open() = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsUserValuesEditsNameAndCompanyAndOpensPhoneCheck() {
        login()
        val a = open()
        // The three values are those of the account that login() signs into.
        assertEquals(listOf("自治区监管员", "13800000001", "广西壮族自治区人力资源和社会保障厅"),
            listOf(text(a, R.id.textName), text(a, R.id.textMobile), text(a, R.id.textCompany)))
        a.findViewById<View>(R.id.layoutMobile).performClick()
        assertEquals(CheckSafeActivity::class.java.name, startedActivity(a))

        a.findViewById<View>(R.id.layoutName).performClick()
        val nameDialog = ShadowDialog.getLatestDialog()
        val edit = nameDialog.findViewById<EditText>(R.id.widget_edit_name)
        assertEquals("自治区监管员", edit.text.toString())
        // A whitespace-only name is refused locally: the dialog stays open and no update is sent.
        edit.setText("  ")
        nameDialog.findViewById<View>(R.id.widget_dialog_positive).performClick()
        assertEquals("请输入姓名", lastToast())
        assertTrue(nameDialog.isShowing && requestsTo("updateUserInf").isEmpty())
        edit.setText("李监管")
        nameDialog.findViewById<View>(R.id.widget_dialog_positive).performClick()
        assertEquals("李监管", JsonParser.parseString(requestsTo("ServletUpdateUserInf").last().body).asJsonObject["userName"].asString)
        assertEquals("李监管", text(a, R.id.textName))
        assertEquals("修改姓名成功", lastToast())

        a.findViewById<View>(R.id.layoutCompany).performClick()
        val companyDialog = ShadowDialog.getLatestDialog()
        val list = companyDialog.findViewById<RecyclerView>(R.id.recyclerView)
        // The row at index 2 is the company that the later assertions expect.
        list.row(2).performClick()
        companyDialog.findViewById<View>(R.id.textRight).performClick()
        val sent = requestsTo("ServletUpdateUserInf").last()
        // The action and the company name are joined so that both are checked in one assertion.
        assertEquals("updateUserCompany|南宁市人力资源和社会保障局", sent.query["action"] + "|" + JsonParser.parseString(sent.body).asJsonObject["companyName"].asString)
        assertEquals("南宁市人力资源和社会保障局", text(a, R.id.textCompany))
        assertEquals("修改所属企业成功", lastToast())
        // Querying base info again shows that the change was saved on the server, not only on
        // screen.
        assertEquals("南宁市人力资源和社会保障局", NetWorkUtil.create().queryBaseInfo().blockingFirst().data!!.companyName)

        // 未绑定手机号：直接去绑定
        LoginUtil.saveLoginData(data = LoginUtil.getLoginData()!!.copy(mobile = ""))
        a.findViewById<View>(R.id.layoutMobile).performClick()
        assertEquals(BindMobileActivity::class.java.name, startedActivity(a))
    }

    @Test
    fun pickedAvatarIsCompressedAndUploaded() {
        login()
        val a = open()
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "picked.png")
        // a large photo with fine detail: well over 200 KB as a JPEG of quality 100
        val random = java.util.Random(1)
        // Each channel mixes a gradient with up to 23 of noise. For i = 1201, x = 1 and y = 1, so
        // the gradient parts are 1/5 = 0 and the pixel is rgb(0+n, 0+n, 128+n).
        val pixels = IntArray(1200 * 1200) { i -> Color.rgb(i % 1200 / 5 + random.nextInt(24), i / 1200 / 5 + random.nextInt(24), 128 + random.nextInt(24)) }
        picked.outputStream().use { Bitmap.createBitmap(pixels, 1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // 相册返回所选图片
        val result = Intent().putStringArrayListExtra("select_result", arrayListOf(picked.path))
        // onActivityResult is protected on Activity, so it is called through reflection. The call
        // passes the gallery request code and a select_result list holding the file path.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(a, Constants.REQUEST_CODE_PHOTO_GALLERY, Activity.RESULT_OK, result)
        // idle() lets the posted work finish before the request is read.
        idle()
        val sent = requestsTo("ServletUpdateUserInf").single()
        assertEquals("updateUserPhoto", sent.query["action"])
        // The MIME decoder also accepts line breaks inside the base64 text.
        val photo = Base64.getMimeDecoder().decode(JsonParser.parseString(sent.body).asJsonObject["base64Photo"].asString)
        // The decoded photo must be non-empty and no larger than 200 * 1024 = 204800 bytes.
        assertTrue(photo.size in 1..200 * 1024)
        assertEquals("修改用户头像成功", lastToast())
        assertTrue(NetWorkUtil.create().queryBaseInfo().blockingFirst().data!!.photo.startsWith("http://localhost:8765/aigx/files/photo/"))
    }
}
