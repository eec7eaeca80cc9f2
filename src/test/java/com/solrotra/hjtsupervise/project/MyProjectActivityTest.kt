/*
 * Checks the followed-projects list. It loads ten rows a page through autoLoadMore until the stub
 * runs out, and pausing then resuming the screen reloads from page one.
 */
package com.solrotra.hjtsupervise.project

import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MyProjectActivityTest : AppTest() {

    @Test
    fun followedProjectsPage() {
        login()
        val controller = Robolectric.buildActivity(MyProjectActivity::class.java).setup()
        val screen = controller.get()
        idle()
        val rv = screen.findViewById<RecyclerView>(R.id.recycleView)
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The query of the most recent page request; pages count from 1.
        fun lastPage() = requestsTo("project/pagefollowproject").last().query
        assertEquals(mapOf("current" to "1", "size" to "10"), lastPage())
        assertEquals(10, rv.adapter!!.itemCount)
        assertTrue(refresh.autoLoadMore())
        assertTrue(refresh.autoLoadMore())
        assertEquals("3", lastPage()["current"])
        // gxadmin follows 22 projects: three pages, no header row
        assertEquals(22, rv.adapter!!.itemCount)
        // 10 + 10 + 2 rows make 22, and the short third page ends paging, so a further load is
        // refused.
        assertFalse(refresh.autoLoadMore())
        // back on top, the list starts again from page 1
        controller.pause().resume()
        assertEquals("1", lastPage()["current"])
        // The reload replaces the rows instead of appending to them.
        assertEquals(10, rv.adapter!!.itemCount)
    }
}
