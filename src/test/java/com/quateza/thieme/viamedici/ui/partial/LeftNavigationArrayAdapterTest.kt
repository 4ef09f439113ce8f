/*
 * Checks that a recycled row of LeftNavigationArrayAdapter drops the icon it showed for its
 * previous node. Two nodes are built from a cursor: one with a module and leaf type, and one whose
 * columns are all null.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.database.MatrixCursor
import android.view.View
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.interfaces.TreeNode
import com.quateza.thieme.viamedici.interfaces.database.LeftNavigation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class LeftNavigationArrayAdapterTest {
    @Test
    fun aRecycledRowOfAnERefModuleShowsNoERefIconForANodeWithoutModule() {
        val cursor = MatrixCursor(arrayOf("id", "moduleAssetId", "leafType")).apply {
            addRow(arrayOf<Any?>("1", "lm-eref", "erefModule"))
            addRow(arrayOf<Any?>("2", null, null))
        }
        // Each LeftNavigation is read while the cursor sits on that node's row, so node 0 gets the
        // first row and node 1 the all-null one.
        val nodes = (0 until 2).map { cursor.moveToPosition(it); TreeNode(id = "$it", navigation = LeftNavigation(cursor), title = "Knoten $it") }
        val adapter = LeftNavigationArrayAdapter(app, R.layout.list_item_tree_node, ArrayList(nodes))

        // A null convertView makes the adapter inflate a fresh row.
        val row = adapter.getView(0, null, null)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.imageErefBookModule).visibility)
        // Passing the first row back as convertView reuses it, so the icon must be set to GONE
        // explicitly; leaving it unset would keep the earlier VISIBLE.
        assertEquals(View.GONE, adapter.getView(1, row, null).findViewById<View>(R.id.imageErefBookModule).visibility)
    }
}
