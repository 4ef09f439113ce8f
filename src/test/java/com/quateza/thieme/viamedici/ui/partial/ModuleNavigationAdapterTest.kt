package com.quateza.thieme.viamedici.ui.partial

import android.view.View
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class ModuleNavigationAdapterTest {
    // A leaf, an inner node without children (the only focusable kind) and a leaf.
    private val entries = listOf(true, false, true).map { isLeaf -> NavigationEntry().apply { leaf = isLeaf; moduleTitle = "Modul" } }
    private val adapter = ModuleNavigationAdapter(app, R.layout.list_item_navigation, ArrayList(entries))

    private fun View.focusable() = findViewById<View>(R.id.linearLayoutListItem).isFocusable

    @Test
    fun isEnabledBeforeTheRowIsBuilt() {
        assertTrue(adapter.isEnabled(1))
    }

    @Test
    fun eachRowGetsTheFocusOfItsOwnPosition_whenRowsAreBuiltFromAFarPositionOrBuiltAgain() {
        // A list scrolled to position 1 builds it first, then the rows above and below.
        val rows = arrayOfNulls<View>(3)
        listOf(1, 0, 2).forEach { rows[it] = adapter.getView(it, null, null) }
        // Scrolling back builds row 0 again.
        adapter.getView(0, rows[0], null)

        (0 until 3).forEach { adapter.isEnabled(it) }
        assertEquals(listOf(false, true, false), rows.map { it!!.focusable() })
    }
}
