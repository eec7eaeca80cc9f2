/*
 * Exercises the project tab and screen against the stubbed report list: paging and
 * pull-to-refresh, row badges, the quick-filter popups, the right-side filter panel with its unit
 * picker, and the error view. Filter choices live in the ProjectConditionData singleton, and they
 * show up in the JSON body of each report/list request, so every test resets them before and
 * after. The list is a child fragment tagged project inside ProjectFragment. ProjectFragment sits
 * either in the main screen's tab or in ProjectActivity under the tag searchProject.
 */
package com.solrotra.hjtsupervise.project

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendStub
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.project.detail.ProjectDetailActivity
import com.solrotra.hjtsupervise.widget.dialog.screen.RightScreenDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProjectFragmentTest : AppTest() {

    /** The conditions are one shared object: every test starts and ends with the defaults. */
    @Before
    @After
    fun defaultConditions() {
        // In the project status group the option valued 2 is selected; in every other group the
        // first option is selected. This gives the default query the first test expects.
        ProjectConditionData.getInstance().getProjectParamsGroupList().forEach { group ->
            group.child?.forEachIndexed { i, c -> c.isSelect = if (group.value == "projectStatus") c.value == "2" else i == 0 }
        }
        // Blanks the supervising-unit entry, so the query carries an empty supervId, as the logout
        // test expects.
        ProjectConditionData.getInstance().supUnit.child!![0].apply { name = ""; value = "" }
    }

    /**
     * The filters travel in the JSON body of the latest report/list request, not in its query
     * string.
     */
    private fun lastQuery() = JsonParser.parseString(requestsTo("project/report/list").last().body).asJsonObject

    /**
     * This member shadows the standard listOf only for a single ProjectFragment argument; calls
     * with strings still resolve to the standard library function.
     */
    private fun listOf(fragment: ProjectFragment) =
        fragment.childFragmentManager.findFragmentByTag("project")!!.requireView()

    /**
     * Builds a standalone ProjectActivity and returns it with its search fragment, for tests that
     * don't need the main tabs.
     */
    private fun projectScreen(): Pair<FragmentActivity, ProjectFragment> {
        val activity = Robolectric.buildActivity(ProjectActivity::class.java).setup().get()
        idle()
        return activity to activity.supportFragmentManager.findFragmentByTag("searchProject") as ProjectFragment
    }


    /**
     * Position 0 of the list is the count header, so project rows start at 1.
     */
    private fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id)

    @Test
    fun listPagesWithTotalBadgesAndDetail() {
        login()
        // Tab index 2 is the project tab.
        val (main, tab) = mainTab(2)
        val fragment = tab as ProjectFragment
        // Inside the main tabs the back arrow is hidden; in ProjectActivity the same fragment
        // shows it.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.imgBack).visibility)
        val list = listOf(fragment)
        val rv = list.findViewById<RecyclerView>(R.id.recycleView)
        val query = lastQuery()
        assertEquals(1, query["current"].asInt)
        assertEquals(10, query["size"].asInt)
        assertEquals("2", query["projectStatus"].asString)
        // The count text uses non-breaking spaces, so they are replaced before comparing with a
        // plain-space string.
        assertEquals("一共筛选出 21 个工程", rv.text(0, R.id.textProjectCount).text.toString().replace('\u00a0', ' '))
        // badges follow the project's flags
        assertEquals("青秀湖住宅小区工程", rv.text(1, R.id.textProjectName).text.toString())
        // Badges stay visible, and the project flag decides whether each one is enabled, so
        // isEnabled carries the state.
        assertTrue(rv.text(1, R.id.textReadName).isEnabled)
        assertEquals("绑卡率:100%", rv.text(1, R.id.textBindCard).text)
        assertTrue(rv.text(1, R.id.textSafeMonitor).isEnabled)
        assertFalse(rv.text(2, R.id.textPay).isEnabled)
        assertEquals("绑卡率:95.7%", rv.text(2, R.id.textBindCard).text)
        assertFalse(rv.text(2, R.id.textSafeMonitor).isEnabled)

        // load more until the last page
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(refresh.autoLoadMore())
        assertEquals(2, lastQuery()["current"].asInt)
        assertTrue(refresh.autoLoadMore())
        assertEquals(3, lastQuery()["current"].asInt)
        // 21 projects fill 10 + 10 + 1 rows, plus the count header, for 22 items; the next load is
        // then refused.
        assertEquals(22, rv.adapter!!.itemCount)
        assertFalse(refresh.autoLoadMore())
        // pull to refresh starts again at page 1
        assertTrue(refresh.autoRefresh())
        assertEquals(1, lastQuery()["current"].asInt)
        // After refresh only page 1 remains: 10 projects plus the header make 11.
        assertEquals(11, rv.adapter!!.itemCount)

        idle()
        rv.row(1).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(ProjectDetailActivity::class.java.name, detail.component!!.className)
        // The detail intent carries the project page with the row's project ID appended as a query
        // parameter.
        assertEquals("http://localhost:8765/h5/project?from=app&projectId=P0001", detail.getStringExtra("url"))
    }

    @Test
    fun quickFilterPopupReloadsAndRelabels() {
        login()
        val (_, fragment) = projectScreen()
        // Tapping the real-name quick filter opens a popup, and its label stays selected while the
        // popup is open.
        fragment.requireView().findViewById<View>(R.id.layoutRealName).performClick()
        idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        assertTrue(fragment.requireView().findViewById<View>(R.id.textRealName).isSelected)
        val options = popup.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        // Picking option 1 closes the popup, reloads with isRealName 1, and puts the option's text
        // on the label, which is no longer selected.
        options.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.superText).performClick()
        idle()
        assertFalse(popup.isShowing)
        assertEquals("1", lastQuery()["isRealName"].asString)
        assertEquals("已实名采集", fragment.requireView().findViewById<TextView>(R.id.textRealName).text)
        assertFalse(fragment.requireView().findViewById<View>(R.id.textRealName).isSelected)
        val rv = listOf(fragment).findViewById<RecyclerView>(R.id.recycleView)
        assertEquals("已实名采集", rv.text(1, R.id.textReadName).text)

        // a new view of the screen holds one list
        val fragments = fragment.parentFragmentManager
        // Detaching and reattaching rebuilds the fragment's view; re-creating the view must not
        // add a second list fragment.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        assertEquals(1, fragment.childFragmentManager.fragments.count { it is ProjectListFragment })
    }

    @Test
    fun filterPanelChipsUnitPickerResetCancelConfirm() {
        // A second account, whose organisation type and unit ID appear in the unit tree query
        // below.
        login("nnadmin", "Nn@12345")
        val (_, fragment) = projectScreen()
        fragment.requireView().findViewById<View>(R.id.layoutScreen).performClick()
        idle()
        // Opening the panel fetches the unit tree once, for the logged-in account's unit.
        val units = requestsTo("hjt/superv/listtree").single().query
        assertEquals("2", units["orgType"])
        assertEquals("450100", units["supervId"])
        val dialog = ShadowDialog.getLatestDialog() as RightScreenDialog
        assertTrue(dialog.isShowing)
        // the panel made with a theme of its own has the same groups
        assertEquals(dialog.mData, RightScreenDialog(dialog.context, R.style.DialogRight).mData)
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolls the group with this title into view and returns its row; the adapter order must
        // match the shared group list for the index to be right.
        fun row(title: String): View {
            val groups = ProjectConditionData.getInstance().getProjectParamsGroupList()
            val position = groups.indexOfFirst { it.title == title }
            rows.scrollToPosition(position)
            idle()
            return rows.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // Chip by index within a group; index 0 is the group's default, which reset restores.
        fun chip(title: String, index: Int) = (row(title).findViewById<ViewGroup>(R.id.layoutFlex).getChildAt(index))

        chip("当月考勤", 2).performClick()
        idle()
        assertTrue(chip("当月考勤", 2).isSelected)
        // reset clears the pending choice, cancel keeps the committed ones
        dialog.findViewById<View>(R.id.textReset).performClick()
        idle()
        assertTrue(chip("当月考勤", 0).isSelected)
        chip("当月考勤", 1).performClick()
        dialog.findViewById<View>(R.id.textBtnCancel).performClick()
        // Cancel sent nothing: the only list request is the one from setup.
        assertEquals(1, requestsTo("project/report/list").size)
        fragment.requireView().findViewById<View>(R.id.layoutScreen).performClick()
        idle()
        // Reopened, the panel shows the committed default, not the chip picked before cancel.
        assertTrue(chip("当月考勤", 0).isSelected)

        // unit picker: 南宁市 → 青秀区, then confirm
        chip("当月考勤", 2).performClick()
        // The supervising-unit row opens a picker whose columns are found by tag in the dialog's
        // decor view; options2 lists an all entry, then the districts.
        row("主管单位").findViewById<View>(R.id.layout).performClick()
        val decor = dialog.window!!.decorView
        assertEquals(listOf("全部", "兴宁区", "青秀区", "江南区"), decor.findViewWithTag<NumberPicker>("options2").displayedValues.toList())
        // Value 2 is the third entry, which is the district the label is checked against next.
        decor.findViewWithTag<NumberPicker>("options2").value = 2
        decor.findViewWithTag<View>("btnSubmit").performClick()
        idle()
        assertEquals("青秀区", row("主管单位").findViewById<TextView>(R.id.textSupUnitName).text)
        // Confirm commits both choices. The request carries the picked district's unit ID and
        // isCurMonthAtte 0 from chip 2, and the attendance quick-filter label follows the panel.
        dialog.findViewById<View>(R.id.textConfirm).performClick()
        idle()
        val query = lastQuery()
        assertEquals("450103", query["supervId"].asString)
        assertEquals("0", query["isCurMonthAtte"].asString)
        assertEquals("考勤不合格", fragment.requireView().findViewById<TextView>(R.id.textAtte).text)
        val rv = listOf(fragment).findViewById<RecyclerView>(R.id.recycleView)
        // The row's supervising office shows the list was reloaded under the new unit.
        assertEquals("南宁市青秀区人力资源和社会保障局", rv.text(1, R.id.textSupHrName).text)

        // reopened, the panel shows the confirmed unit; cancel keeps it for the next refresh
        fragment.requireView().findViewById<View>(R.id.layoutScreen).performClick()
        idle()
        assertEquals("青秀区", row("主管单位").findViewById<TextView>(R.id.textSupUnitName).text)
        dialog.findViewById<View>(R.id.textBtnCancel).performClick()
        // Cancel after reopening leaves the committed unit in place, so a pull to refresh still
        // sends it.
        assertTrue(listOf(fragment).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh())
        assertEquals("450103", lastQuery()["supervId"].asString)
    }

    @Test
    fun anotherAccountAfterLogoutGetsWhatTheTabsShow() {
        login()
        val (main, tab) = mainTab(2)
        val fragment = tab as ProjectFragment
        // gxadmin: 考勤不合格 from the quick filter, 柳州市/鱼峰区 from the panel
        fragment.requireView().findViewById<View>(R.id.layoutAtte).performClick()
        idle()
        // Position 2 in the attendance popup is the option that sends isCurMonthAtte 0.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.superText).performClick()
        fragment.requireView().findViewById<View>(R.id.layoutScreen).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as RightScreenDialog
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // The supervising-unit group is the panel's last row; it is scrolled into view before its
        // row is taken.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        rows.row(rows.adapter!!.itemCount - 1).findViewById<View>(R.id.layout).performClick()
        val decor = dialog.window!!.decorView
        // Picker values are indexes into each column's list: options1 is the city and options2 the
        // district.
        decor.findViewWithTag<NumberPicker>("options1").value = 1
        decor.findViewWithTag<NumberPicker>("options2").value = 2
        decor.findViewWithTag<View>("btnSubmit").performClick()
        dialog.findViewById<View>(R.id.textConfirm).performClick()
        idle()
        assertEquals("450203" to "0", lastQuery().let { it["supervId"].asString to it["isCurMonthAtte"].asString })

        // 退出登录, then nnadmin logs in on the login screen opened over the main screen
        LoginUtil.loginOut()
        // Logging out leaves the main screen open underneath.
        assertFalse(main.isFinishing)
        // signIn drives the login screen, and startedActivity gives the class name of the screen
        // it opened next.
        val login = signIn("nnadmin", "Nn@12345")
        idle()
        assertEquals(MainActivity::class.java.name, startedActivity(login))
        val query = lastQuery()
        // For the new account the unit is reset to empty, while the attendance filter the tab
        // label still shows is kept, so the request and the label agree.
        assertEquals("" to "0", query["supervId"].asString to query["isCurMonthAtte"].asString)
        assertEquals("考勤不合格", fragment.requireView().findViewById<TextView>(R.id.textAtte).text)
        val rv = listOf(fragment).findViewById<RecyclerView>(R.id.recycleView)
        // Only that account's four projects come back, with offices in its own city.
        assertEquals("一共筛选出 4 个工程", rv.text(0, R.id.textProjectCount).text.toString().replace('\u00a0', ' '))
        assertTrue(rv.text(1, R.id.textSupHrName).text.startsWith("南宁市"))
    }

    @Test
    fun errorViewAndPanelToasts() {
        // no login data: the list fails and the panel says so
        val (_, fragment) = projectScreen()
        // Without login the list request fails with the session-expired toast, and the empty
        // view's container is shown.
        assertEquals("登录已失效，请重新登录", lastToast())
        val empty = listOf(fragment).findViewById<TextView>(R.id.widget_empty_text)
        assertEquals(View.VISIBLE, (empty.parent as View).visibility)
        fragment.requireView().findViewById<View>(R.id.layoutScreen).performClick()
        // The panel needs the user's info and shows this toast instead of opening when that info
        // is missing.
        assertEquals("个人信息获取失败", lastToast())

        // logged in, the list shows again; the units fail to load: the picker is not offered yet
        login()
        // login() alone brings the list back and hides the error view, with no tap needed.
        assertEquals(View.GONE, (empty.parent as View).visibility)
        // After the stub reset, the panel still opens, but tapping its unit row gives only the
        // wait toast.
        BackendStub.reset()
        fragment.requireView().findViewById<View>(R.id.layoutScreen).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as RightScreenDialog
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        val last = rows.adapter!!.itemCount - 1
        rows.scrollToPosition(last)
        idle()
        // The last row is the supervising-unit row.
        rows.findViewHolderForAdapterPosition(last)!!.itemView.findViewById<View>(R.id.layout).performClick()
        assertEquals("正在获取主管单位数据，请稍后", lastToast())
    }
}
