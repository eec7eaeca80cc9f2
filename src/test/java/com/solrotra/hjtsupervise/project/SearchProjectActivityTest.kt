/*
 * Tests the project search screen. An empty box only toasts, while a name search sends projectName
 * and highlights the match in each result. Every search word goes into a history that shows as
 * chips when the box is empty: newest first, capped at ten and kept per login name. With the
 * contractor flag, the same screen changes its hint and toast, sends contractorUnitName instead,
 * and searches from the keyboard action.
 */
package com.solrotra.hjtsupervise.project

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.JsonParser
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

class SearchProjectActivityTest : AppTest() {

    @Before
    fun holdFocusTimer() {
        // the screen's 500 ms focus timer stays on a test clock
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() }
    }

    /**
     * Starts the search screen with the contractor flag; false searches by project name.
     */
    private fun open(contractor: Boolean = false) = Robolectric.buildActivity(SearchProjectActivity::class.java,
        Intent().putExtra("isContractorUnitName", contractor)).setup().get()

    /**
     * Types the word, taps search and lets the request finish.
     */
    private fun SearchProjectActivity.search(word: String) {
        findViewById<EditText>(R.id.editSearch).setText(word)
        findViewById<View>(R.id.textSearch).performClick()
        idle()
    }

    /**
     * History words in chip order.
     */
    private fun SearchProjectActivity.history(): List<String> {
        val chips = findViewById<FlexboxLayout>(R.id.flexboxLayoutHistory)
        return (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() }
    }

    private fun lastBody() = JsonParser.parseString(requestsTo("project/report/list").last().body).asJsonObject

    @Test
    fun searchByNameWithHighlightAndHistory() {
        login()
        val screen = open()
        screen.findViewById<View>(R.id.textSearch).performClick()
        assertEquals("请输入要查询的工程名称", lastToast())
        // Empty input sends no request.
        assertEquals(0, requestsTo("project/report/list").size)

        screen.search("青秀")
        assertEquals("青秀", lastBody()["projectName"].asString)
        val rv = screen.findViewById<RecyclerView>(R.id.recycleView)
        val name = rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.textProjectName).text as Spanned
        // Exactly one colour span sits on the row's name, and it covers the searched word.
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals("青秀", name.substring(name.getSpanStart(span), name.getSpanEnd(span)))
        // Once results show, the history panel is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutHistory).visibility)

        screen.search("不存在的工程")
        // A word with no match shows the empty view's text but still goes into the history.
        assertEquals("未找到内容，换个关键字再搜搜看~", screen.findViewById<TextView>(R.id.widget_empty_text).text)
        // clearing the box brings back the history, newest first, and empties the list
        screen.findViewById<EditText>(R.id.editSearch).setText("")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutHistory).visibility)
        // Two searches so far, with the newer one first.
        assertEquals(listOf("不存在的工程", "青秀"), screen.history())
        assertEquals(0, rv.adapter!!.itemCount)
        // a chip searches again and moves to the front
        screen.findViewById<FlexboxLayout>(R.id.flexboxLayoutHistory).getChildAt(1).performClick()
        idle()
        assertEquals("青秀", screen.findViewById<EditText>(R.id.editSearch).text.toString())
        assertEquals("青秀", lastBody()["projectName"].asString)
        screen.findViewById<EditText>(R.id.editSearch).setText("")
        assertEquals(listOf("青秀", "不存在的工程"), screen.history())

        // at most 10 words are kept
        (1..10).forEach { screen.search("工程$it") }
        screen.findViewById<EditText>(R.id.editSearch).setText("")
        // Ten new words push out both older ones, leaving the newest first.
        assertEquals((10 downTo 1).map { "工程$it" }, screen.history())

        // the history belongs to the login name
        login("nnadmin", "Nn@12345")
        // Another login name has no history, so the panel stays hidden even with an empty box.
        assertEquals(View.GONE, open().findViewById<View>(R.id.layoutHistory).visibility)
        login()
        // Back on the first account, its ten words are still there.
        assertEquals(10, open().history().size)
    }

    @Test
    fun searchByContractor() {
        login()
        val screen = open(contractor = true)
        assertEquals("输入总包单位名称查找", screen.findViewById<EditText>(R.id.editSearch).hint)
        // The keyboard search action runs the same empty-box check, with the contractor wording.
        screen.findViewById<EditText>(R.id.editSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入总包单位名称查找", lastToast())
        screen.findViewById<EditText>(R.id.editSearch).setText("中建八局")
        screen.findViewById<EditText>(R.id.editSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        val body = lastBody()
        assertEquals("中建八局", body["contractorUnitName"].asString)
        // Only the contractor field is sent, with no projectName alongside it.
        assertTrue(!body.has("projectName"))
        val rv = screen.findViewById<RecyclerView>(R.id.recycleView)
        // Result rows show the contractor's full name in the textSGName field.
        assertEquals("中建八局广西分公司", rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.textSGName).text)
    }
}
