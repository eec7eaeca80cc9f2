package com.solrotra.hjtsupervise.home.message

import android.os.Bundle
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.H5
import com.solrotra.hjtsupervise.base.lastUrl
import com.solrotra.hjtsupervise.base.web
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/**
 * RECEIVE_PUSH_MSG: HomeFragment posts it on pull-to-refresh; its one subscriber, this H5 messages page,
 * is hosted by nothing in the app, so the test adds it beside the home tab.
 */
class MessageWebViewFragmentTest : AppTest() {

    @Test
    fun homeRefreshReloadsTheMessagesPage() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = MessageWebViewFragment().apply { arguments = Bundle().apply { putString("url", H5 + "message?from=app") } }
        main.supportFragmentManager.beginTransaction().add(R.id.fragment_container, page).commitNow()
        val web = page.requireView().web()
        assertEquals(H5 + "message?from=app", web.lastUrl)
        main.supportFragmentManager.findFragmentByTag("tab0")!!.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        assertEquals("javascript:reloadViewEvent()", web.lastUrl)
    }
}
