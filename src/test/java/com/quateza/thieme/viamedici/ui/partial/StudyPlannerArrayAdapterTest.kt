/*
 * Checks how StudyPlannerArrayAdapter draws rows. It covers star colors on a recycled row, and the
 * dimming of linked rows while offline when rows are built out of order. Each test reads colors
 * from view backgrounds and alpha values from the list item layout after calling getView.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class StudyPlannerArrayAdapterTest {
    @Test
    fun starsFillUpToTheImppCount_andARecycledRowClearsTheRest() {
        val app = RuntimeEnvironment.getApplication()
        // Entry 0 has an impp of 3, entry 1 an impp of 1.
        val entries = listOf(3, 1).map { impp -> NavigationEntry().apply { leaf = true; moduleTitle = "Modul"; moduleImpp = impp } }
        val adapter = StudyPlannerArrayAdapter(app, R.layout.study_plan_item_navigation, ArrayList(entries))
        val stars = listOf(R.id.viewStar1, R.id.viewStar2, R.id.viewStar3, R.id.viewStar4)
        // A star counts as filled when its background color equals colorPrimary; the cast fails if
        // the background is not a ColorDrawable.
        val filled = { row: View -> stars.count { (row.findViewById<View>(it).background as ColorDrawable).color == app.getColor(R.color.colorPrimary) } }

        val row = adapter.getView(0, null, null)!!
        assertEquals(3, filled(row))
        // The star beyond the count is painted light grey; it is not left at some other color.
        assertEquals(app.getColor(R.color.colorLightGrey1), (row.findViewById<View>(R.id.viewStar4).background as ColorDrawable).color)
        // Reusing the row with 3 filled stars for an impp of 1 leaves only star 1 in colorPrimary,
        // so stars 2 and 3 must be reset.
        assertEquals(1, filled(adapter.getView(1, row, null)!!))
    }

    @Test
    fun offlineOnlyTheLinkedRowIsDimmed_inWhateverOrderTheRowsAreBuilt() {
        val app = RuntimeEnvironment.getApplication()
        // With no active default network the adapter sees the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        // Only the middle entry has a navigation link.
        val entries = listOf(null, "https://example.org/exon", null).map { link -> NavigationEntry().apply { moduleTitle = "Modul"; navigationLink = link } }
        val adapter = StudyPlannerArrayAdapter(app, R.layout.study_plan_item_navigation, ArrayList(entries))

        // A list scrolled to position 1 builds it first, then the rows above and below.
        val rows = arrayOfNulls<View>(3)
        // Fresh views are built in the order 1, 0, 2, as a list scrolled to the middle would build
        // them.
        listOf(1, 0, 2).forEach { rows[it] = adapter.getView(it, null, null) }
        (0 until 3).forEach { adapter.isEnabled(it) }
        // isEnabled runs for all positions first, so the alpha values must stay on their own rows
        // after those calls too: 0.5 for the linked row, 1 for the others.
        assertEquals(listOf(1f, 0.5f, 1f), rows.map { it!!.findViewById<View>(R.id.linearLayoutListItem).alpha })
    }
}
