/*
 * Tests the change-password screen. fill writes the old, new and confirm fields and returns the
 * submit view, so a case can check whether it is enabled or click it. The happy path checks that
 * both passwords are sent as uppercase hex MD5, that the screen returns result code 1001 and that
 * the new password then logs in. The other test walks the local rules and a wrong old password
 * that the server refuses.
 */
package com.solrotra.hjtsupervise.my.setting

import android.widget.EditText
import android.widget.TextView
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class EditPassActivityTest : AppTest() {

    /**
     * again defaults to new, so callers pass it only to test a mismatch.
     */
    private fun fill(a: EditPassActivity, old: String, new: String, again: String = new): TextView {
        a.findViewById<EditText>(R.id.editTextOldPass).setText(old)
        a.findViewById<EditText>(R.id.editTextNewPass).setText(new)
        a.findViewById<EditText>(R.id.editTextConfirmNewPass).setText(again)
        return a.findViewById(R.id.textSubmit)
    }

    @Test
    fun changesPasswordAndCloses() {
        login()
        val a = Robolectric.buildActivity(EditPassActivity::class.java).setup().get()
        val submit = fill(a, "Gx@12345", "Gx@67890")
        assertTrue(submit.isEnabled)
        submit.performClick()
        val q = requestsTo("modifypassword").single().query
        assertEquals(StringUtil.md5ToHex("Gx@12345").uppercase(), q["oldPassword"])
        assertEquals(StringUtil.md5ToHex("Gx@67890").uppercase(), q["newPassword"])
        assertEquals("修改密码成功", lastToast())
        // 1001 is the result code the calling screen receives.
        assertEquals(1001, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        login(password = "Gx@67890")
    }

    @Test
    fun rulesLengthsMismatchAndWrongOldPassword() {
        login()
        val a = Robolectric.buildActivity(EditPassActivity::class.java).setup().get()
        // 原密码 6~20 位、新密码 8~20 位才可提交
        assertFalse(fill(a, "Gx@12", "Gx@67890").isEnabled)
        assertFalse(fill(a, "Gx@12345", "Gx@6789").isEnabled)
        val cases = listOf(
            Triple("Gx@6789", "Gx@6789", "请输入8~20位密码"),
            Triple("gx@67890", "gx@67890", "密码需包含数字、大写字母、小写字母及特殊字符"),
            Triple("Gx678901", "Gx678901", "密码需包含数字、大写字母、小写字母及特殊字符"),
            Triple("Gx@67890", "Gx@67891", "两次输入的密码不一致"))
        // performClick calls the click listener even on a disabled view. So these cases reach the
        // screen's own checks: a short password, no uppercase letter, no special character, then a
        // mismatch.
        for ((new, again, toast) in cases) {
            fill(a, "Gx@12345", new, again).performClick()
            assertEquals(toast, lastToast())
        }
        // None of these refusals sent a request.
        assertTrue(requestsTo("modifypassword").isEmpty())
        // This old password passes every local check, so the refusal comes from the server and the
        // screen stays open.
        fill(a, "Gx@00000", "Gx@67890").performClick()
        assertEquals("原密码错误", lastToast())
        assertFalse(a.isFinishing)
    }
}
