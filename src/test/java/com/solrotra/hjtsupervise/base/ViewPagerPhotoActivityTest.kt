/*
 * Drives ViewPagerPhotoActivity through Robolectric. One test gives it a two-entry list under the
 * "imgList" extra and checks the "n / total" title as the page changes. It also checks that only
 * the PDF entry's page is clickable, and that clicking it starts PDFActivity with that entry as
 * "pdfUrl". The other test starts the activity with no extras and expects it to be finishing at
 * once.
 */
package com.solrotra.hjtsupervise.base

import android.content.Intent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.project.detail.PDFActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ViewPagerPhotoActivityTest : AppTest() {

    @Test
    fun pagesShowTheirNumberAndPdfEntriesOpenThePdfScreen() {
        val list = arrayListOf(FILES + "site-photo.png", FILES + "inspection-notice.pdf")
        val photos = Robolectric.buildActivity(ViewPagerPhotoActivity::class.java, Intent().putStringArrayListExtra("imgList", list)).setup().get()
        val title = photos.findViewById<TextView>(R.id.textCenterTitle)
        assertEquals("1 / 2", title.text.toString())
        val pager = photos.findViewById<ViewPager>(R.id.pager)
        pager.currentItem = 1
        assertEquals("2 / 2", title.text.toString())
        // Collects the pager's attached child views. With two entries both pages are attached, and
        // exactly one of them, the PDF entry, may carry a click listener.
        val pages = (0 until pager.childCount).map { pager.getChildAt(it) }
        assertEquals(1, pages.count { it.hasOnClickListeners() })
        pages.single { it.hasOnClickListeners() }.performClick()
        val pdf = started(photos)
        assertEquals(PDFActivity::class.java.name to list[1], pdf.component!!.className to pdf.getStringExtra("pdfUrl"))
    }

    @Test
    fun withoutImagesItCloses() {
        assertTrue(Robolectric.buildActivity(ViewPagerPhotoActivity::class.java).setup().get().isFinishing)
    }
}
