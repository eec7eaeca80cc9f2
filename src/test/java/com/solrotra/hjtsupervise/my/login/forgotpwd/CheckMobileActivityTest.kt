/*
 * Covers the forgot-password path that checks the mobile by SMS in CheckMobileActivity, then sets
 * a new password in ForgotPwdNewActivity. The check step passes "mobile" and "statusKey" extras to
 * the next screen, and the reset request must carry that same statusKey. submitNewPassword is
 * top-level so ForgotPwdActivityTest can reuse its three-step run through the new-password form.
 */
package com.solrotra.hjtsupervise.my.login.forgotpwd

import android.content.Intent
import android.view.View
import android.widget.EditText
import backendstub.BackendStub
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A new-password form whose two fields hold "abc12345": the rule, then the match are checked, then [success]. */
fun submitNewPassword(a: android.app.Activity, success: String) {
    // The first click fails the character rule. Then only the new field changes, so the mismatch
    // check fires. Once the confirm field matches, the success toast is expected.
    val submit = a.findViewById<View>(R.id.textSubmit)
    submit.performClick()
    // ShadowToast is read directly because this top-level function has no AppTest helpers.
    assertEquals("密码需包含数字、大写字母、小写字母及特殊字符", ShadowToast.getTextOfLatestToast())
    a.findViewById<EditText>(R.id.editTextNewPass).setText("New@12345")
    submit.performClick()
    assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
    a.findViewById<EditText>(R.id.editTextConfirmNewPass).setText("New@12345")
    submit.performClick()
    assertEquals(success, ShadowToast.getTextOfLatestToast())
}

class CheckMobileActivityTest : AppTest() {

    private fun open(loginName: String) = Robolectric.buildActivity(CheckMobileActivity::class.java,
            Intent().putExtra("loginName", loginName)).setup().get()

    private fun android.app.Activity.edit(id: Int) = findViewById<EditText>(id)

    @Test
    fun checksTheMobileThenResetsThePassword() {
        // With a phone number as the login name the mobile is taken over, so the code is sent
        // without typing one.
        val a = open("13800000001")
        a.findViewById<View>(R.id.butonValidateCode).performClick()
        assertEquals("发送验证码成功", lastToast())
        a.edit(R.id.editTextValidateCode).setText(BackendStub.lastSmsCode("13800000001"))
        a.findViewById<View>(R.id.btnNextMobile).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ForgotPwdNewActivity::class.java.name, next.component!!.className)
        assertEquals("13800000001", next.getStringExtra("mobile"))
        assertTrue(a.isFinishing)

        val b = Robolectric.buildActivity(ForgotPwdNewActivity::class.java, next).setup().get()
        val submit = b.findViewById<View>(R.id.textSubmit)
        b.edit(R.id.editTextNewPass).setText("abc12345")
        b.edit(R.id.editTextConfirmNewPass).setText("abc1234")
        // The confirm field has 7 characters, under the 8~20 limit, so submit stays disabled.
        assertFalse(submit.isEnabled) // 8~20 characters each
        b.edit(R.id.editTextConfirmNewPass).setText("abc12345")
        submitNewPassword(b, "重置密码成功,请重新登陆")
        // The statusKey handed over by the check step must come back unchanged in the reset
        // request.
        assertEquals(next.getStringExtra("statusKey"), requestsTo("account/resetpassword").single().query["statusKey"])
        assertTrue(b.isFinishing)
        login("gxadmin", "New@12345")
    }

    @Test
    fun wrongPhoneOrCodeStopsTheCheck() {
        // An empty login name leaves the mobile field for the test to type.
        val a = open("")
        a.edit(R.id.editTextMobile).setText("1380000000")
        a.findViewById<View>(R.id.butonValidateCode).performClick()
        assertEquals("请输入正确的手机号码", lastToast())
        assertTrue(a.findViewById<View>(R.id.butonValidateCode).isEnabled)
        a.edit(R.id.editTextMobile).setText("13800000001")
        // Next without a code is refused locally.
        a.findViewById<View>(R.id.btnNextMobile).performClick()
        assertEquals("请输入验证码", lastToast())
        a.edit(R.id.editTextValidateCode).setText("0")
        a.findViewById<View>(R.id.btnNextMobile).performClick()
        assertEquals("验证码错误或已失效", lastToast())
        // Neither refusal starts an activity.
        assertNull(startedActivity(a))
    }
}
