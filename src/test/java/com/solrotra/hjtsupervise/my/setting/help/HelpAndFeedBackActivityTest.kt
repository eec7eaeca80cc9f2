/*
 * Checks the help screen against the stubbed help endpoint. When logged in, it fetches the help
 * info once and fills in the complaint box, working hours, link and a two-row list. Its entries
 * then start a call intent, a dial intent and the web view for self-service. Without login the
 * fetch fails, and each entry shows a toast instead of starting anything.
 */
package com.solrotra.hjtsupervise.my.setting.help

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HelpAndFeedBackActivityTest : AppTest() {

    @Test
    fun showsHelpInfoAndOpensPhoneComplaintAndSelfService() {
        login()
        val a = Robolectric.buildActivity(HelpAndFeedBackActivity::class.java).setup().get()
        // Exactly one help request is made while the screen is set up.
        assertEquals(1, requestsTo("monitor/help").size)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layComplainBox).visibility)
        assertEquals("工作日08:00-12:00, 15:00-18:00", a.findViewById<TextView>(R.id.textComplainTime).text)
        assertEquals("工作日 09:00-17:30", a.findViewById<TextView>(R.id.textTime).text)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layUrl).visibility)
        // gx：有投诉信箱时 QQ 列表不显示
        assertEquals(View.GONE, a.findViewById<View>(R.id.layQqList).visibility)
        assertEquals(2, a.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        a.findViewById<View>(R.id.textCall).performClick()
        // Only the tel: URI of the call entry is checked; the complaint entry below must also use
        // ACTION_DIAL.
        assertEquals("tel:0771-0000000", shadowOf(a).nextStartedActivity.data.toString())
        a.findViewById<View>(R.id.textComplain).performClick()
        val dial = shadowOf(a).nextStartedActivity
        // Action and URI are compared as one pair, so a mismatch reports both.
        assertEquals(Intent.ACTION_DIAL to "tel:0771-1111111", dial.action to dial.data.toString())
        a.findViewById<View>(R.id.textConsult).performClick()
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebWiewActivity::class.java.name, web.component!!.className)
        assertEquals("http://localhost:8765/h5/selfservice", web.getStringExtra("url"))
    }

    @Test
    fun withoutHelpInfoEntriesToast() {
        // No login() here, so the help request fails with the session-expired toast and the screen
        // has no numbers or link to use.
        val a = Robolectric.buildActivity(HelpAndFeedBackActivity::class.java).setup().get()
        assertEquals("登录已失效，请重新登录", lastToast())
        a.findViewById<View>(R.id.textConsult).performClick()
        assertEquals("客服很懒，没有留下咨询链接", lastToast())
        a.findViewById<View>(R.id.textCall).performClick()
        assertEquals("客服很懒，没有留下联系电话", lastToast())
        a.findViewById<View>(R.id.textComplain).performClick()
        assertEquals("客服很懒，没有留下联系电话", lastToast())
        // nextStartedActivity removes each intent as it is read, so null means none of the three
        // clicks started an activity.
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }
}
