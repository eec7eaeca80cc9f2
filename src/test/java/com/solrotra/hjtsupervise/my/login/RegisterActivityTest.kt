/*
 * Walks the register screen through its SMS and form checks in one test. A ten-digit mobile is
 * refused locally, and a number the server refuses shows the server's message. A valid number gets
 * a code and disables the send button. The form then rejects a password missing a required
 * character class, and a wrong code keeps it open. The right code registers the phone, and the
 * final login() shows the password was stored.
 */
package com.solrotra.hjtsupervise.my.login

import android.view.View
import android.widget.EditText
import backendstub.BackendStub
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.LoginUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class RegisterActivityTest : AppTest() {

    @Test
    fun smsCodeAndFormChecks() {
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val mobile = a.findViewById<EditText>(R.id.editTextMobile)
        val send = a.findViewById<View>(R.id.butonValidateCode)
        val next = a.findViewById<View>(R.id.btnNextMobile)
        // Ten digits fail the local format check before any request, so the send button stays
        // enabled.
        mobile.setText("1380000000")
        send.performClick()
        assertEquals("请输入正确的手机号码", lastToast())
        assertTrue(send.isEnabled)
        mobile.setText("23800000009") // refused by the server
        send.performClick()
        assertEquals("手机号码格式不正确", lastToast())
        assertTrue(send.isEnabled)
        mobile.setText("13800000009")
        send.performClick()
        assertEquals("发送验证码成功", lastToast())
        // The send button is disabled only after a successful send.
        assertFalse(send.isEnabled)

        a.findViewById<EditText>(R.id.editTextValidateCode).setText(BackendStub.lastSmsCode("13800000009"))
        a.findViewById<EditText>(R.id.editTextPasswd).setText("abc12345")
        assertFalse(next.isEnabled) // agreement not ticked
        a.findViewById<View>(R.id.imgAgree).performClick()
        assertTrue(next.isEnabled)
        next.performClick()
        // "abc12345" has no uppercase letter and no special character, so the rule check refuses
        // it even though the code is valid.
        assertEquals("密码需包含数字、大写字母、小写字母及特殊字符", lastToast())
        // The clear icon empties the password, so Next is disabled again and the icon itself
        // hides.
        a.findViewById<View>(R.id.imgClear).performClick()
        assertFalse(next.isEnabled)
        assertEquals(View.GONE, a.findViewById<View>(R.id.imgClear).visibility)

        // a wrong code: the server's message, the form stays open
        a.findViewById<EditText>(R.id.editTextPasswd).setText("Abc@12345")
        a.findViewById<EditText>(R.id.editTextValidateCode).setText("000")
        next.performClick()
        assertEquals("验证码错误或已失效", lastToast())
        assertFalse(a.isFinishing)
        // the right code registers the phone, which then logs in with that password
        a.findViewById<EditText>(R.id.editTextValidateCode).setText(BackendStub.lastSmsCode("13800000009"))
        next.performClick()
        assertEquals("注册成功", lastToast())
        assertTrue(a.isFinishing)
        // login(name, password) signs in with the new account and the password that registration
        // stored.
        login("13800000009", "Abc@12345")
        assertTrue(LoginUtil.isLogin())
    }
}
