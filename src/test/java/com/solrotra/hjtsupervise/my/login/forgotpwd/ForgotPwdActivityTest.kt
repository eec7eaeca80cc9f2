/*
 * Tests ForgotPwdActivity, which resets a password on one screen from a mobile, an SMS code and
 * the new password typed twice. A phone-number login name is taken over into the mobile field.
 * Submit enables only once the code and both passwords are filled. The shared submitNewPassword
 * then checks the rule and match messages before success, and a login with the new password
 * follows.
 */
package com.solrotra.hjtsupervise.my.login.forgotpwd

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import backendstub.BackendStub
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.widget.TimeButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ForgotPwdActivityTest : AppTest() {

    private fun open(loginName: String) = Robolectric.buildActivity(ForgotPwdActivity::class.java,
            Intent().putExtra("loginName", loginName)).setup().get()

    private fun ForgotPwdActivity.edit(id: Int) = findViewById<EditText>(id)

    @Test
    fun resetsThePasswordWithAnSmsCode() {
        val a = open("13800000003")
        assertEquals("13800000003", a.edit(R.id.editTextMobile).text.toString())
        val send = a.findViewById<TimeButton>(R.id.butonValidateCode)
        send.performClick()
        assertEquals("发送验证码成功", lastToast())
        // TimeButton stays disabled while it counts down after a successful send.
        assertFalse(send.isEnabled) // counting down
        val submit = a.findViewById<TextView>(R.id.textSubmit)
        a.edit(R.id.editTextValidateCode).setText(BackendStub.lastSmsCode("13800000003"))
        // Submit stays disabled with only the code filled in.
        assertFalse(submit.isEnabled)
        a.edit(R.id.editTextNewPass).setText("abc12345")
        a.edit(R.id.editTextConfirmNewPass).setText("abc12345")
        assertTrue(submit.isEnabled)
        submitNewPassword(a, "重置密码成功")
        assertTrue(a.isFinishing)
        login("weakuser", "New@12345")
    }

    @Test
    fun badPhoneOrCodeIsRefused() {
        val a = open("weakuser")
        // "weakuser" is not a phone number, so the field stays empty.
        assertEquals("", a.edit(R.id.editTextMobile).text.toString()) // only a phone number is taken over
        val send = a.findViewById<TimeButton>(R.id.butonValidateCode)
        a.edit(R.id.editTextMobile).setText("1380000")
        send.performClick()
        assertEquals("请输入正确的手机号码", lastToast())
        assertTrue(send.isEnabled)
        // A seven-digit number is refused locally, so no getverifycode request reaches the server.
        assertTrue(requestsTo("getverifycode").isEmpty())
        a.edit(R.id.editTextMobile).setText("13800000003")
        a.edit(R.id.editTextValidateCode).setText("0")
        a.edit(R.id.editTextNewPass).setText("New@12345")
        a.edit(R.id.editTextConfirmNewPass).setText("New@12345")
        // The form passes the local checks with code "0", so the refusal is the server's message
        // and the screen stays open.
        a.findViewById<TextView>(R.id.textSubmit).performClick()
        assertEquals("验证码错误或已失效", lastToast())
        assertFalse(a.isFinishing)
    }
}
