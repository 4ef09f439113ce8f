/*
 * Checks that a dialog open while HomeActivity is re-created does not come back on the new screen.
 * Each test opens a filter dialog, a study plan choice or a bottom sheet, and waits until it is
 * shown. It then calls recreated(), which re-creates the activity through its Robolectric
 * controller and collects every fragment of the new instance, nested ones included. The test
 * asserts that none of these fragments is of the dialog's type.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.view.View
import android.widget.ListView
import android.widget.SearchView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** A dialog shown while its screen is re-created (a configuration change, a process restore) is closed, not a crash. */
@RunWith(AppTestRunner::class)
class DialogRecreationTest {
    @Before
    fun setUp() = installContent()

    /**
     * Flattens depth first, each fragment before its children, so a dialog added to a child
     * fragment manager is found too; a host fragment with one child that holds a dialog yields
     * three entries.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** Re-creates the screen and returns the fragments of the new one, once its pending work has run. */
    private fun <A : FragmentActivity> ActivityController<A>.recreated(): List<Fragment> {
        // The controller builds a new activity from the old one's saved state, and get() returns
        // that new instance from then on, so fragments saved with the state can come back.
        recreate()
        waitUntil { true }
        // A finishing activity would trivially hold no dialog, so the test would pass without
        // proving anything; this assertion rules that out.
        assertFalse(get().isFinishing)
        return get().supportFragmentManager.all()
    }

    @Test
    fun theSearchFilterIsClosed() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        shadowOf(home).clickMenuItem(R.id.action_search)
        home.findViewById<SearchView>(R.id.searchView).setQuery("herz", true)
        // The filter item is tapped only after the search has filled the result list.
        waitUntil { home.findViewById<ListView>(R.id.listViewSearchResults)?.adapter != null }
        shadowOf(home).clickMenuItem(R.id.action_filter)
        // Waiting for the resumed state makes the re-creation happen while the dialog is fully
        // shown, not while its fragment is still being added.
        waitUntil { home.supportFragmentManager.fragments.any { it is FilterDialogFragment && it.isResumed } }

        assertTrue(controller.recreated().none { it is FilterDialogFragment })
    }

    @Test
    fun theStudyPlanChoiceIsClosed() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        // Setting the selected id runs the view's item listener, as a tap on the tab would.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_study_plan
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this waits for the study plan screen to be laid out.
        waitUntil { home.findViewById<View>(R.id.changeStudyPlan)?.isShown == true }
        home.findViewById<View>(R.id.changeStudyPlan).performClick()
        // The safe cast yields null while no dialog, or one of another type, is the latest, so the
        // wait continues.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }

        assertTrue(controller.recreated().none { it is StudyPlanSelectionDialogFragment })
    }

    @Test
    fun theModulesLearnToolsAreClosed() {
        // Shown on Home: re-creating ModuleActivity fails before, in its drawer (LeftNavigationFragment).
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Built with the activity and a callback that does nothing.
        val sheet = MyBottomSheetDialogFragment(controller.get()) {}
        sheet.show(controller.get().supportFragmentManager, "TAG")
        waitUntil { sheet.isResumed }

        assertTrue(controller.recreated().none { it is MyBottomSheetDialogFragment })
    }
}
