/*
 * Tests message search. Blank input toasts without sending a request. A keyword is trimmed and
 * sent as page 1 with size 100, and result titles highlight it with a single ForegroundColorSpan.
 * Tapping a row opens MessageDetialActivity, which marks that unread message read. A search with
 * no hits shows the empty view and hides the list.
 */
package com.solrotra.hjtsupervise.message.search

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.message.detail.MessageDetialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SearchMesageActivityTest : AppTest() {

    @Test
    fun searchHighlightsOpensDetailAndShowsEmptyView() {
        login()
        val a = Robolectric.buildActivity(SearchMesageActivity::class.java).setup().get()
        val edit = a.findViewById<EditText>(R.id.editSearch)
        val search = a.findViewById<View>(R.id.layoutRight)
        edit.setText("   ")
        search.performClick()
        assertEquals("请输入需要搜索的内容", lastToast())
        assertTrue(requestsTo("MessageShare").isEmpty())

        edit.setText(" 专项检查 ")
        search.performClick()
        val body = JsonParser.parseString(requestsTo("MessageShare").last().body).asJsonObject
        assertEquals("专项检查|1|100", "${body["keywords"].asString}|${body["page"].asInt}|${body["size"].asInt}")
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // The stub returns 5 matches for this keyword.
        assertEquals(5, list.adapter!!.itemCount)
        val row = list.row(0)
        val title = row.findViewById<TextView>(R.id.textTitle).text as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        // The span covers exactly the matched keyword within the title, not the whole title.
        assertEquals("专项检查", title.substring(title.getSpanStart(span), title.getSpanEnd(span)))
        row.performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(MessageDetialActivity::class.java.name, detail.component!!.className)
        assertEquals("MSG0001", detail.getStringExtra("eaf_id"))
        // the unread message opened from search is marked read
        Robolectric.buildActivity(MessageDetialActivity::class.java, detail).setup()
        // single() also proves that updateMessageStatus was sent exactly once in this test.
        assertTrue(requestsTo("MessageShare").single { it.query["action"] == "updateMessageStatus" }.body.contains("MSG0001"))

        edit.setText("没有这样的消息")
        search.performClick()
        val empty = a.findViewById<ViewGroup>(R.id.emptyView)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, list.visibility)
        assertTrue(texts(empty).contains("未找到内容，换个关键字再搜搜看~"))
    }

    /**
     * Collects the text of every TextView under v, depth first, so a text can be found anywhere
     * inside a layout without knowing its id.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
