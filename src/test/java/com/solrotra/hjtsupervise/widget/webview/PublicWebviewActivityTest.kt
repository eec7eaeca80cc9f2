/*
 * Tests PublicWebviewActivity using the H5 base address and the web and bridge helpers from the
 * test base package. A path given to toActivity loads under H5 with the title bar hidden. Sticky
 * two-factor SMS events show and hide a LoadingDialog and then close the screen. With
 * innerOpenWebView set, a bridge page link loads in the same view with from=app appended instead
 * of starting an activity, and a close bridge call finishes the screen.
 */
package com.solrotra.hjtsupervise.widget.webview

import android.content.Intent
import android.view.View
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.H5
import com.solrotra.hjtsupervise.base.bridge
import com.solrotra.hjtsupervise.base.lastUrl
import com.solrotra.hjtsupervise.base.web
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.widget.dialog.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PublicWebviewActivityTest : AppTest() {

    @Test
    fun opensThePageWithoutTitleAndFollowsTheLoadingEvents() {
        login()
        val app = RuntimeEnvironment.getApplication()
        PublicWebviewActivity.toActivity(app, "notice?id=1", "公告")
        val page = Robolectric.buildActivity(PublicWebviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(H5 + "notice?id=1", page.window.decorView.web().lastUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.layoutTitle).visibility)
        // 双因子短信页面的事件（登录页发出）
        EventBus.getDefault().postSticky(MessageEvent(EventCode.TOW_FACETOR_SMS, "ShowLoading", ""))
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        EventBus.getDefault().postSticky(MessageEvent(EventCode.TOW_FACETOR_SMS, "DismissLoading", ""))
        assertFalse(loading.isShowing)
        EventBus.getDefault().postSticky(MessageEvent(EventCode.TOW_FACETOR_SMS, "CloseTwoFacetorSms", ""))
        assertTrue(page.isFinishing)
    }

    @Test
    fun innerOpenFollowsLinksInPlace() {
        // noTitle false keeps the title bar visible, unlike the screen opened through toActivity
        // in the first test.
        val intent = Intent().putExtra("url", H5 + "guide").putExtra("noTitle", false).putExtra("innerOpenWebView", true)
        val page = Robolectric.buildActivity(PublicWebviewActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layoutTitle).visibility)
        val web = page.window.decorView.web()
        web.bridge("webview/open/pageInit?url=${H5}guide/2")
        assertEquals(H5 + "guide/2?from=app", web.lastUrl)
        assertNull(shadowOf(page).nextStartedActivity)
        web.bridge("webview/close/x")
        assertTrue(page.isFinishing)
    }
}
