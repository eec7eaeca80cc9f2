/*
 * Drives the two-step phone change end to end against the backend stub. The security check sends a
 * code to the number already on the account. Once the right code is entered, it starts the bind
 * screen with a token and type 0, then finishes. The bind screen sends a code to the new number
 * and submits the bind with that token. The new number then shows both in the info screen left
 * open underneath and in the base info query. The second test covers the bind screen with no
 * token: the number format check, the confirmation for a number bound elsewhere, and the agreement
 * toggle gating the next button.
 */
package com.solrotra.hjtsupervise.my.setting.bindmobile

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backendstub.BackendStub
import com.google.gson.JsonParser
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.my.setting.MyInfoActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CheckSafeActivityTest : AppTest() {

    @Test
    fun checkOldPhoneThenBindNewOne() {
        login()
        // The info screen is built first and kept alive, so the final assertions can see whether
        // the bind refreshed it while another screen was on top.
        val info = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        val check = Robolectric.buildActivity(CheckSafeActivity::class.java).setup().get()
        check.findViewById<View>(R.id.butonValidateCode).performClick()
        // The code goes to the number on record, not a typed one; single() also fails if the
        // request was sent twice.
        assertEquals("13800000001", requestsTo("getverifycode").single().query["phone"])
        assertEquals("发送验证码成功", lastToast())
        val code = check.findViewById<EditText>(R.id.editTextValidateCode)
        val next = check.findViewById<View>(R.id.btnNextMobile)
        // Five digits are too short, so the next button stays disabled.
        code.setText("00000")
        assertFalse(next.isEnabled)
        // The value picked always differs from the code the stub sent: 111111 if the stub sent
        // 000000, otherwise 000000. This makes the wrong-code toast certain.
        code.setText(if (BackendStub.lastSmsCode("13800000001") == "000000") "111111" else "000000")
        next.performClick()
        assertEquals("验证码错误或已失效", lastToast())
        // The stub's real code enables the button; the click then starts the bind screen and
        // finishes this one.
        code.setText(BackendStub.lastSmsCode("13800000001"))
        assertTrue(next.isEnabled)
        next.performClick()
        val toBind = shadowOf(check).nextStartedActivity
        assertEquals(BindMobileActivity::class.java.name, toBind.component!!.className)
        // The extra is read with a default of 1, so this fails if the type extra is missing as
        // well as if it is wrong.
        assertEquals(0, toBind.getIntExtra("type", 1))
        assertTrue(check.isFinishing)

        // The bind screen is built from the very intent the check screen started, so the token it
        // carries is what the bind request must echo back.
        val bind = Robolectric.buildActivity(BindMobileActivity::class.java, toBind).setup().get()
        bind.findViewById<EditText>(R.id.editTextMobile).setText("13800000009")
        bind.findViewById<View>(R.id.butonValidateCode).performClick()
        // Sending the code for the new number goes through ServletUpdateUserInf, with the number
        // in the bindPhone field of the JSON body rather than in a getverifycode query.
        assertEquals("13800000009", JsonParser.parseString(requestsTo("ServletUpdateUserInf").single().body).asJsonObject["bindPhone"].asString)
        assertEquals("发送验证码成功", lastToast())
        bind.findViewById<EditText>(R.id.editTextCode).setText(BackendStub.lastSmsCode("13800000009"))
        assertTrue(bind.findViewById<View>(R.id.btnNextMobile).isEnabled)
        bind.findViewById<View>(R.id.btnNextMobile).performClick()
        // The bind itself is one MessageShare call, and its token must equal the token extra from
        // the check step.
        val sent = JsonParser.parseString(requestsTo("MessageShare").single().body).asJsonObject
        assertEquals(toBind.getStringExtra("token"), sent["token"].asString)
        assertEquals("绑定手机号成功", lastToast())
        assertTrue(bind.isFinishing)
        // The info screen, never rebuilt, must already show the new number.
        assertEquals("13800000009", info.findViewById<TextView>(R.id.textMobile).text)
        // A fresh base info query confirms the stub stored the change; blockingFirst waits for the
        // Rx result synchronously.
        assertEquals("13800000009", NetWorkUtil.create().queryBaseInfo().blockingFirst().data!!.mobile)
    }

    @Test
    fun bindChecksPhoneAgreementAndAlreadyBoundNumber() {
        login()
        // An empty Intent carries no token and no type extra, which is the path for binding
        // without a prior check.
        val bind = Robolectric.buildActivity(BindMobileActivity::class.java, Intent()).setup().get()
        val phone = bind.findViewById<EditText>(R.id.editTextMobile)
        val next = bind.findViewById<View>(R.id.btnNextMobile)
        phone.setText("1380000")
        bind.findViewById<View>(R.id.butonValidateCode).performClick()
        assertEquals("请输入正确的手机号码", lastToast())
        // Exactly two recorded requests in total, so the malformed number sent nothing to the
        // backend.
        assertTrue(BackendStub.requests.size == 2)
        // 已绑定到别的账号：确认后才发验证码
        phone.setText("13800000002")
        // This number is already bound to another account, so the click only shows a confirmation
        // dialog; the code is sent after its positive button.
        bind.findViewById<View>(R.id.butonValidateCode).performClick()
        assertTrue(requestsTo("getverifycode").isEmpty())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.widget_dialog_positive).performClick()
        assertEquals("13800000002", requestsTo("getverifycode").single().query["phone"])
        bind.findViewById<EditText>(R.id.editTextCode).setText(BackendStub.lastSmsCode("13800000002"))
        assertTrue(next.isEnabled)
        // Un-ticking the agreement disables next even with a valid code; the second click ticks it
        // again before submitting.
        bind.findViewById<View>(R.id.imgAgree).performClick()
        assertFalse(next.isEnabled)
        bind.findViewById<View>(R.id.imgAgree).performClick()
        next.performClick()
        val sent = JsonParser.parseString(requestsTo("MessageShare").single().body).asJsonObject
        // Without a token the bind is sent as type 1, and the token field is left out entirely
        // rather than sent empty.
        assertEquals(1, sent["type"].asInt)
        assertFalse(sent.has("token"))
        assertEquals("13800000002", NetWorkUtil.create().queryBaseInfo().blockingFirst().data!!.mobile)
    }
}
