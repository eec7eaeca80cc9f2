/*
 * Tests the messages tab, tab 4. MessageFragment holds three MessageListFragment children, and
 * each requests the first page of 10 through the MessageShare messageList action; the requests
 * differ only in status. The test then checks the unread dots on the tabs and paging to 20 rows.
 * It checks that opening an unread row starts MessageDetialActivity and clears that row's unread
 * mark. Finally, a MESSAGE_SIGN_SUCCESS event posted on EventBus must switch the pending row's
 * status icon.
 */
package com.solrotra.hjtsupervise.message

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.message.detail.MessageDetialActivity
import com.solrotra.hjtsupervise.util.EventCode
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MessageFragmentTest : AppTest() {

    /**
     * Parses the JSON body of every messageList request, in the order the requests were sent.
     */
    private fun listBodies() = requestsTo("MessageShare").filter { it.query["action"] == "messageList" }
        .map { JsonParser.parseString(it.body).asJsonObject }

    @Test
    fun tabsPageShowUnreadAndFollowSigning() {
        login()
        val (main, tab) = mainTab(4)
        val frag = tab as MessageFragment
        val lists = frag.childFragmentManager.fragments.filterIsInstance<MessageListFragment>()
        // 全部 / 待处理 / 已处理 各自按状态取第一页
        assertEquals(listOf("1|10|", "1|10|0", "1|10|1"),
            listBodies().map { "${it["page"].asInt}|${it["size"].asInt}|${it["status"].asString}" })
        val all = lists[0].requireView().findViewById<RecyclerView>(R.id.recycleView)
        assertEquals(10, all.adapter!!.itemCount)
        // 有未读：全部、待处理两个标签上有红点
        val tabs = frag.requireView().findViewById<SlidingTabLayout>(R.id.tabLayoutMsg)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { tabs.getMsgView(it).visibility })

        // 上拉加载第 2 页
        lists[0].requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        assertEquals(2, listBodies().last()["page"].asInt)
        // Page 2 adds another 10 rows to the same adapter, so 10 becomes 20.
        assertEquals(20, all.adapter!!.itemCount)

        // 点未读的一条：去详情，这条不再显示未读
        val first = all.row(0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.imgNoRead).visibility)
        first.performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(MessageDetialActivity::class.java.name, detail.component!!.className)
        assertEquals("MSG0001", detail.getStringExtra("eaf_id"))
        // is_read 0 passes the row's unread state on to the detail screen.
        assertEquals(0, detail.getIntExtra("is_read", -1))
        // The row is read again after the click, and its unread mark is already gone.
        assertEquals(View.GONE, all.row(0).findViewById<View>(R.id.imgNoRead).visibility)

        // 签收成功后，待处理列表里这条换成已确认图标
        val pending = lists[1].requireView().findViewById<RecyclerView>(R.id.recycleView)
        // A lambda, so the icon is read again after the event; createdFromResId names the mipmap
        // the drawable came from.
        val status = { shadowOf(pending.row(0).findViewById<ImageView>(R.id.imgStatus).drawable).createdFromResId }
        assertEquals(R.mipmap.gjt_ico_xxgx_dclxyhz, status())
        // The event's data is the message id whose pending row should change.
        EventBus.getDefault().post(MessageEvent(EventCode.MESSAGE_SIGN_SUCCESS, "", "MSG0001"))
        assertEquals(R.mipmap.gjt_ico_xxgx_yqr, status())
    }
}
