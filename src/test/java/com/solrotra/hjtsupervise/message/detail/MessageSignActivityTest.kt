/*
 * Follows the signing of a receipt message. MessageDetialActivity starts MessageSignActivity for a
 * result, passing the message id. The sign screen keeps its confirm button disabled until the
 * opinion has non-blank text. It sends the trimmed text as cwr_opinion, toasts, posts
 * MESSAGE_SIGN_SUCCESS on EventBus and finishes with ACTIVITY_RESULT. Fed that result, the detail
 * screen queries again and shows the user's row as confirmed with the opinion. A second sign opens
 * pre-filled with a re-confirm button.
 */
package com.solrotra.hjtsupervise.message.detail

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MessageSignActivityTest : AppTest() {

    /**
     * Records the code and data of each MessageEvent it receives; it is registered before the
     * screens start so nothing posted is missed.
     */
    class Events {
        val codes = mutableListOf<Pair<Int, Any?>>()
        @Subscribe
        fun on(e: MessageEvent) { codes.add(e.code to e.data) }
    }

    @Test
    fun signFromDetailThenDetailReloads() {
        login()
        LoginUtil.saveHistoryUserName(RuntimeEnvironment.getApplication(), "gxadmin")
        val events = Events().also { EventBus.getDefault().register(it) }
        val detail = Robolectric.buildActivity(MessageDetialActivity::class.java, Intent().putExtra("eaf_id", "MSG0003")).setup().get()
        detail.findViewById<View>(R.id.btnSign).performClick()
        val request = shadowOf(detail).nextStartedActivityForResult
        // The detail screen starts the sign screen for a result with ACTIVITY_REUQEST as the
        // request code.
        assertEquals(Constants.Cont.ACTIVITY_REUQEST, request.requestCode)
        assertEquals("MSG0003", request.intent.getStringExtra("eaf_id"))

        // The captured intent builds the sign screen, as the system would from that start.
        val sign = Robolectric.buildActivity(MessageSignActivity::class.java, request.intent).setup().get()
        val ok = sign.findViewById<TextView>(R.id.textRight)
        val edit = sign.findViewById<EditText>(R.id.editSign)
        assertEquals("确认", ok.text)
        assertFalse(ok.isEnabled)
        assertEquals(View.GONE, sign.findViewById<View>(R.id.superTextSignName).visibility)
        // Whitespace only keeps the button disabled; performClick still runs the handler, which
        // toasts and sends nothing.
        edit.setText("  ")
        assertFalse(ok.isEnabled)
        ok.performClick()
        assertEquals("请输入处理意见", lastToast())
        assertTrue(requestsTo("MessageShare").none { it.query["action"] == "updateMessageDeal" })

        // The surrounding spaces are trimmed before sending, as the body check below shows.
        edit.setText(" 收到，马上落实 ")
        assertTrue(ok.isEnabled)
        ok.performClick()
        val body = JsonParser.parseString(requestsTo("MessageShare").last().body).asJsonObject
        assertEquals("MSG0003|收到，马上落实", "${body["eaf_id"].asString}|${body["cwr_opinion"].asString}")
        assertEquals("签收成功", lastToast())
        assertTrue(sign.isFinishing)
        assertEquals(Constants.Cont.ACTIVITY_RESULT, shadowOf(sign).resultCode)
        // The event carries the message id as its data.
        assertTrue(events.codes.contains(EventCode.MESSAGE_SIGN_SUCCESS to "MSG0003"))

        // 回到详情：重新加载，本人这一行变成已确认并带意见
        shadowOf(detail).receiveResult(request.intent, Constants.Cont.ACTIVITY_RESULT, null)
        assertEquals(2, requestsTo("MessageShare").count { it.query["action"] == "queryMessageDetails" })
        val signs = detail.findViewById<RecyclerView>(R.id.recyclerViewSign)
        val mine = signs.row(0)
        assertEquals("已确认", mine.findViewById<TextView>(R.id.textStatus).text)
        assertEquals("收到，马上落实", mine.findViewById<TextView>(R.id.textDesc).text)

        // 再次签收时带上已有的意见
        detail.findViewById<View>(R.id.btnSign).performClick()
        // The next sign intent comes from the detail screen again, now for a message this user has
        // already signed.
        val again = Robolectric.buildActivity(MessageSignActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        assertEquals("再次确认", again.findViewById<TextView>(R.id.textRight).text)
        assertTrue(again.findViewById<TextView>(R.id.textRight).isEnabled)
        assertEquals("收到，马上落实", again.findViewById<EditText>(R.id.editSign).text.toString())
    }
}
