/*
 * Exercises the home tab, tab 0 of MainActivity, against the backend stub. The first test pins the
 * stub's clock, then checks the statistics header, the formatted figures and the month label. It
 * also checks that pull-to-refresh requests both dashboard endpoints a second time, what the tips
 * dialog holds, and where the salary and smart-site tiles lead. The second test checks the 17-item
 * menu grid: a full-width first span, to-do badges from the prompt request, the "99+" cap, and the
 * routing of each entry. That covers entries that only toast and the monitor entry, which fetches
 * a third-party token first.
 */
package com.solrotra.hjtsupervise.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendStub
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.project.approval.ApprovalListActivity
import com.solrotra.hjtsupervise.widget.dialog.ProjectTipsDialog
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

class HomeFragmentTest : AppTest() {

    /**
     * mainTab(0) yields the activity and the home fragment; the fragment's view is returned so
     * lookups can search it.
     */
    private fun openHome(): Pair<MainActivity, View> = mainTab(0).let { (main, tab) -> main to tab.requireView() }

    /**
     * Local helper so assertions compare a TextView's text as a String rather than a CharSequence.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardFiguresRefreshTipsAndTiles() {
        login()
        // figures as of 30 Dec 2024: that day already belongs to week-based year 2025
        BackendStub.clock = { Calendar.getInstance().apply { set(2024, Calendar.DECEMBER, 30, 12, 0) }.timeInMillis }
        val (main, v) = openHome()
        assertEquals("数据统计截止至：2024.12.30", v.text(R.id.testBaseReportTime))
        assertEquals("数据统计截止至：2024.12.30", v.text(R.id.tvAiSecurityDate))
        assertEquals("21", v.text(R.id.textTotalProjectCount))
        // The stub's total is shown with a thousands separator, so 4363 appears as "4,363".
        assertEquals("4,363", v.text(R.id.textTotalUserZC))
        // With the clock in December, the salary label names month 11, the month before.
        assertEquals("11月工资代发率", v.text(R.id.textCurrSalaryRankStr))
        assertTrue(v.text(R.id.tvProjectRate).endsWith("%"))

        // pull to refresh loads again
        v.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Both counts are 2: one request from opening the tab and one from the refresh.
        assertEquals(2, requestsTo("indexsts/counttotalindex").size)
        assertEquals(2, requestsTo("tech/queryindex").size)

        v.findViewById<View>(R.id.imgTipAiSite).performClick()
        val tips = ShadowDialog.getLatestDialog() as ProjectTipsDialog
        assertEquals("智慧工地接入", tips.findViewById<TextView>(R.id.textTitle).text)
        // For this tip the dialog fills its content container with four rows and makes its extra
        // tips line visible.
        assertEquals(4, tips.findViewById<android.view.ViewGroup>(R.id.content).childCount)
        assertEquals(View.VISIBLE, tips.findViewById<View>(R.id.tvTips).visibility)

        v.findViewById<View>(R.id.layoutSalary).performClick()
        val kpi = shadowOf(main).nextStartedActivity
        assertEquals(KPIActivity::class.java.name, kpi.component!!.className)
        // The KPI screen gets the indicators page with from=app and pageType=salary in its query.
        assertEquals("http://localhost:8765/h5/allindicators?from=app&pageType=salary", kpi.getStringExtra("url"))
        v.findViewById<View>(R.id.layoutZHGD).performClick()
        val site = shadowOf(main).nextStartedActivity
        assertEquals(PublicWebviewActivity::class.java.name, site.component!!.className)
        assertEquals("http://localhost:8765/h5/winsdom_enter", site.getStringExtra("url"))
    }

    @Test
    fun menuGridBadgesAndRouting() {
        login()
        val (main, v) = openHome()
        val rv = v.findViewById<RecyclerView>(R.id.recyclerView)
        // Searches only the cells currently attached to the RecyclerView, and first() throws if no
        // attached cell has that label.
        fun item(name: String) = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textFuncName)?.text == name }
        fun badge(name: String) = item(name).findViewById<TextView>(R.id.tvBadge)
        // Clicks a cell and returns the next started intent, or null when the click started
        // nothing.
        fun tap(name: String) = item(name).performClick().let { shadowOf(main).nextStartedActivity }

        assertEquals(17, rv.adapter!!.itemCount)
        val spans = (rv.layoutManager as GridLayoutManager).spanSizeLookup
        // Position 0 spans all 4 columns, while a regular item takes one column.
        assertEquals(4, spans.getSpanSize(0))
        assertEquals(1, spans.getSpanSize(1))
        // to-do counts of the codes the menu holds
        assertEquals("5", badge("预警催办").text)
        assertEquals("4", badge("缴纳比例审批").text)
        assertEquals("4", badge("专户开立审批").text)
        // An entry with no count from the stub hides its badge rather than showing 0.
        assertEquals(View.GONE, badge("随机抽查").visibility)
        // The single prompt request carries the logged-in user's supervId in its JSON body.
        assertTrue(requestsTo("warn/toDoQuantityPrompt").single().body.contains("\"supervId\":\"450000\""))
        (rv.adapter as HomeFuncListAdapter).apply {
            // Pushing 150 for the payment-ratio code, then updatePrompts and a rebind, shows the
            // cap: any count above 99 renders as "99+".
            setPromptCount("SUPERV_APP_PAYMENT_RATIO_LIST", 150)
            updatePrompts()
            notifyDataSetChanged()
        }
        // Lets the rebind run before the badge is read.
        idle()
        assertEquals("99+", badge("缴纳比例审批").text)

        val warn = tap("预警催办")
        assertEquals(ApprovalListActivity::class.java.name, warn.component!!.className)
        assertEquals("http://localhost:8765/h5/warnUrgingList?from=app", warn.getStringExtra("url"))
        assertEquals(KPIActivity::class.java.name, tap("预警摊薄").component!!.className)
        val ratio = tap("缴纳比例审批")
        assertEquals("http://localhost:8765/h5/paymentRatioList?from=app", ratio.getStringExtra("url"))
        // Payment-ratio approval asks for the inner web view with innerOpenWebView true, while
        // account-opening approval below passes false.
        assertEquals(true, ratio.getBooleanExtra("innerOpenWebView", false))
        val account = tap("专户开立审批")
        assertEquals("http://localhost:8765/h5/specialAccountApproval?from=app", account.getStringExtra("url"))
        assertEquals(false, account.getBooleanExtra("innerOpenWebView", true))
        // status 0, or no link: not yet available
        assertNull(tap("预拨签章"))
        assertEquals("敬请期待~", lastToast())
        ShadowToast.reset()
        assertNull(tap("工地直播"))
        assertEquals("敬请期待~", lastToast())
        // monitors: the link is exchanged for the third-party page first
        val monitor = tap("综合监测")
        // The token request names the SAFE_MONITOR system in its query.
        assertEquals("SAFE_MONITOR", requestsTo("monitor/thirdtoken").single().query["system"])
        assertEquals(PublicWebviewActivity::class.java.name, monitor.component!!.className)
        val url = monitor.getStringExtra("url")!!
        // The token in the middle of the URL varies, so only the prefix and the account and
        // supervId suffix are checked.
        assertTrue(url, url.startsWith("http://localhost:8765/h5/monitor/safe?thirdToken=") && url.endsWith("&account=gxadmin&supervId=450000"))
    }
}
