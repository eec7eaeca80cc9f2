/*
 * Opens the info-query tab of the main screen and checks where its three buttons lead. Project
 * search by name and by contractor open the same screen and differ only in the
 * isContractorUnitName extra; the worker button opens a web page. The test then builds the project
 * screen from the contractor intent. It checks that the search fragment switches its hint, passes
 * the flag on to the search screen, and shows a back button that finishes the screen.
 */
package com.solrotra.hjtsupervise.project

import android.view.View
import android.widget.EditText
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class InfoQueryFragmentTest : AppTest() {

    @Test
    fun queriesOpenProjectsAndWorkerPage() {
        login()
        // mainTab returns the main activity together with the fragment at the given tab index; 3
        // is the info-query tab here.
        val (main, infoQuery) = mainTab(3)
        val tab = infoQuery.requireView()
        // Clicks a view in the tab and returns the intent it started; started activities are
        // recorded on the main activity, which hosts the fragment.
        fun tap(id: Int) = tab.findViewById<View>(id).performClick().let { shadowOf(main).nextStartedActivity }

        val byName = tap(R.id.buttonQueryByProjName)
        assertEquals(ProjectActivity::class.java.name, byName.component!!.className)
        // Read with a default of false, so an absent extra and an explicit false both pass.
        assertFalse(byName.getBooleanExtra("isContractorUnitName", false))
        val worker = tap(R.id.buttonQueryByWorkerName)
        assertEquals(PublicWebviewActivity::class.java.name, worker.component!!.className)
        assertEquals("http://localhost:8765/h5/workerSearch?from=app", worker.getStringExtra("url"))
        val byContractor = tap(R.id.buttonQueryByContractorUnitName)
        assertTrue(byContractor.getBooleanExtra("isContractorUnitName", false))

        // the project screen it opens: back button, contractor search
        val projects = Robolectric.buildActivity(ProjectActivity::class.java, byContractor).setup().get()
        // idle() runs pending work before the tagged fragment is looked up.
        idle()
        val fragment = projects.supportFragmentManager.findFragmentByTag("searchProject")!!.requireView()
        assertEquals("输入总包单位名称查找", fragment.findViewById<EditText>(R.id.editSearch).hint)
        fragment.findViewById<View>(R.id.editSearch).performClick()
        val search = shadowOf(projects).nextStartedActivity
        assertEquals(SearchProjectActivity::class.java.name, search.component!!.className)
        assertTrue(search.getBooleanExtra("isContractorUnitName", false))
        assertEquals(View.VISIBLE, fragment.findViewById<View>(R.id.imgBack).visibility)
        fragment.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(projects.isFinishing)
    }
}
