/*
 * Tests the module screen's drawer list by opening Schultergelenk with the extras that place it
 * under Arm und Schulter and reading the titles of the drawer's TreeNode items. Each test starts
 * from installed content and, where needed, first rewrites the NAVIGATIONS, ANCESTORS or MODULES
 * tables with SQL, so the drawer builds from the changed tree when the activity opens. The titles
 * helper reads the adapter's items directly, which reflects expanded and collapsed topics.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.content.Intent
import android.widget.ListView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.interfaces.TreeNode
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The module screen's drawer: the content tree around the open module (Anatomie > Arm und Schulter > Schultergelenk). */
@RunWith(AppTestRunner::class)
class LeftNavigationFragmentTest {

    @Before
    fun setUp() = installContent()

    /** Changes the installed content as a content update would. */
    private fun sql(vararg statements: String) = MySQLiteOpenHelper(app).use { helper -> statements.forEach { helper.writableDatabase.execSQL(it) } }

    private fun openSchultergelenk(): Pair<ModuleActivity, ListView> {
        val intent = Intent(app, ModuleActivity::class.java).putExtra("assetId", "lm-schultergelenk")
            .putExtra("moduleTitle", "Schultergelenk").putExtra("parentNavigationEntryId", "vk-anatomie-arm-schulter")
        val activity = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup().get()
        // The safe call keeps the wait going while the drawer list is not found yet.
        waitUntil { activity.findViewById<ListView>(R.id.listViewLeftNavigation)?.adapter != null }
        return activity to activity.findViewById(R.id.listViewLeftNavigation)
    }

    /**
     * Reads each adapter item as a TreeNode; the cast fails if the adapter holds anything else.
     */
    private fun ListView.titles() = (0 until adapter.count).map { (adapter.getItem(it) as TreeNode<*>).title }

    @Test
    fun collapsingANestedTopicKeepsTheTopicsBelowIt() {
        // Schultergelenk one topic deeper (Arm und Schulter > Gelenke), the atlas under a second topic, Bein.
        val columns = "navigationId, id, parentId, branchId, title, area, slug, parentSlug, impp, type, sort, leaf, navigationEntryId, parentNavigationEntryId, rehearsalLocked"
        // Adds Gelenke (1014) under Arm und Schulter (1011) and Bein (1015) under node 1010, moves
        // 1012 under Gelenke and 1013 under Bein, then rewrites ANCESTORS so each moved or new
        // node lists every ancestor, e.g. 1012 lists 1010, 1011 and 1014.
        sql("INSERT INTO NAVIGATIONS ($columns) VALUES ('subject#pre_clinic', 1014, 1011, 'b-vk-anatomie', 'Gelenke', 'pre_clinic', 'vk-anatomie-gelenke', 'vk-anatomie-arm-schulter', 0, 'topic', 1, 0, 'vk-anatomie-gelenke', 'vk-anatomie-arm-schulter', 0)",
            "INSERT INTO NAVIGATIONS ($columns) VALUES ('subject#pre_clinic', 1015, 1010, 'b-vk-anatomie', 'Bein', 'pre_clinic', 'vk-anatomie-bein', 'vk-anatomie', 0, 'topic', 2, 0, 'vk-anatomie-bein', 'vk-anatomie', 0)",
            "UPDATE NAVIGATIONS SET parentId = 1014 WHERE id = 1012",
            "UPDATE NAVIGATIONS SET parentId = 1015 WHERE id = 1013",
            "DELETE FROM ANCESTORS WHERE nodeId IN (1012, 1013)",
            "INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('subject#pre_clinic', 1012, 1010), ('subject#pre_clinic', 1012, 1011), " +
                "('subject#pre_clinic', 1012, 1014), ('subject#pre_clinic', 1014, 1010), ('subject#pre_clinic', 1014, 1011), " +
                "('subject#pre_clinic', 1013, 1010), ('subject#pre_clinic', 1013, 1015), ('subject#pre_clinic', 1015, 1010)")
        val (_, list) = openSchultergelenk()
        // The open module's topics are expanded down to Schultergelenk, while Bein stays
        // collapsed, so the atlas under it is not listed.
        waitUntil { list.titles() == listOf("Arm und Schulter", "Gelenke", "Schultergelenk", "Bein") }

        // Clicking Gelenke at position 1 collapses it, removing Schultergelenk but keeping Bein
        // below.
        list.performItemClick(null, 1, 0)
        assertEquals(listOf("Arm und Schulter", "Gelenke", "Bein"), list.titles())
    }

    @Test
    fun aLinkWhoseModuleLinkIsBlankOpensItsNavigationLink() {
        // Blanks the module's link and sets a link on the atlas's navigation row.
        sql("UPDATE MODULES SET link = '' WHERE assetId = 'ln-anatomie-atlas'",
            "UPDATE NAVIGATIONS SET link = 'https://www.example.org/atlas' WHERE id = 1013")
        val (activity, list) = openSchultergelenk()
        // Waits for the unchanged tree's three rows.
        waitUntil { list.titles().size == 3 }
        // Drops intents started while the activity opened, so the next one is the link's.
        shadowOf(activity).clearNextStartedActivities()

        // Finds the atlas row by prefix rather than by its full title.
        list.performItemClick(null, list.titles().indexOfFirst { it.startsWith("Anatomie-Atlas") }, 0)
        assertEquals("https://www.example.org/atlas", shadowOf(activity).nextStartedActivity.dataString)
    }
}
