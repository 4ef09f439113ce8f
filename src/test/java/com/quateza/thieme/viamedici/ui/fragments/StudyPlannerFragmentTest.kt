/*
 * Robolectric tests of the study-plan tab. Each opens a fresh HomeActivity on that tab with
 * openTab, then reads and clicks the list through helpers that rebind every row from the adapter
 * and find a row by its title. Clicking a level shows a new StudyPlannerFragment that lists that
 * level's entries. For that reason every helper looks up the current primary navigation fragment
 * instead of keeping one, and back() returns to the previous list. The plan choice is checked both
 * in the encrypted preferences and in the last sync answer. One test builds an in-memory
 * NAVIGATIONS table to check the sort order of loadStudyPlanners on its own.
 */
package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.synced
import com.quateza.thieme.viamedici.app
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.ui.partial.PaywallDialog
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

// The study planner and its paywall, driven from Home's study-plan tab with the content
// installed. Its plan lernplan-F25 has the levels Tag 1 (2 modules), Tag 2 (2 modules, none with
// a compact form), Wiederholung (rehearsal) and Abschlusscheck (check).
@RunWith(AppTestRunner::class)
class StudyPlannerFragmentTest {
    /**
     * Set by openTab and read by every other helper, so openTab must run first in each test.
     */
    private lateinit var home: HomeActivity

    /**
     * The level titles of lernplan-F25 as the top list shows them; learning days show their module
     * count in brackets.
     */
    private val levels = listOf("Tag 1: Herz (2)", "Tag 2: Schulter und Zahn (2)", "Wiederholung", "Abschlusscheck")

    private fun openTab(): StudyPlannerFragment {
        // Builds a new activity on each call, so a second openTab shows the tab restored from the
        // stored state.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_study_plan
        waitUntil { true }
        // Drops the starts recorded while opening, so a later nextStartedActivity sees only
        // intents caused by clicks.
        shadowOf(home).clearNextStartedActivities()
        return shown()
    }

    /**
     * Looked up on each call, because clicks and back navigation change which fragment is primary.
     */
    private fun shown() = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as StudyPlannerFragment

    private fun list() = shown().requireView().findViewById<ListView>(R.id.studyPlanNavigation)

    /** The rows of the list shown, as its adapter binds them. */
    private fun rows(): List<View> = (0 until list().adapter.count).map { list().adapter.getView(it, null, list()) }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.textViewTitle).text.toString() }

    /** Clicks the row titled [title] of the list shown. */
    private fun click(title: String) {
        val i = titles().indexOf(title)
        // When the row is missing, fails with the shown titles instead of clicking position -1.
        assertTrue("no row $title in ${titles()}", i >= 0)
        // Reaches the list's item-click listener with no view and id 0, at the row's position.
        list().performItemClick(null, i, 0)
        waitUntil { true }
    }

    private fun back() {
        // Uses the activity's back dispatcher, which returns from a level's list to the one before
        // it.
        home.onBackPressedDispatcher.onBackPressed()
        waitUntil { true }
    }

    private fun view(id: Int) = shown().requireView().findViewById<View>(id)

    /**
     * Null while no plan was ever stored; a reset stores the string "none" instead.
     */
    private fun storedPlan() = Utils.getEncryptedSharedPreferences(app).getString(app.getString(R.string.pref_selected_study_plan_id), null)

    /** The plan in the server's last sync answer. */
    private fun syncedPlan() = synced().userSettings?.activeStudyPlanner?.value

    /** Opens the plan dialog with [button], toggles the plan at [position] and confirms. */
    private fun togglePlan(button: Int, position: Int) {
        view(button).performClick()
        // Waits until the AppCompat dialog that the button opens is the latest dialog.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first plan offered is the one that position 0 toggles below.
        assertEquals("1. Physikum-Lernplan 30 Tage", dialog.listView.adapter.getItem(0))
        // Clicking the chosen plan again unchecks it, so the same position switches between the
        // plan and none.
        dialog.listView.performItemClick(null, position, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    @Test
    fun choosingAPlanStoresAndSyncsIt_theTabRestoresIt_resettingItStoresNone() {
        login("neu@example.org", "neu-passwort")
        installContent()
        // A lambda, so each call reads the current value.
        val lastSynced = { Utils.getEncryptedSharedPreferences(app).getLong(app.getString(R.string.pref_last_synced), 0) }
        val synced = lastSynced()
        openTab()
        assertTrue(view(R.id.buttonChooseStudyPlan).isShown)
        // While no plan was ever stored, the tab syncs first; its answer is awaited.
        waitUntil { storedPlan() != null || lastSynced() != synced }

        togglePlan(R.id.buttonChooseStudyPlan, 0)
        // The choice is stored at once, while the server's answer comes later, hence the wait on
        // syncedPlan.
        assertEquals("lernplan-F25", storedPlan())
        waitUntil { syncedPlan() == "lernplan-F25" }

        openTab()
        // A fresh activity shows the stored plan's name and its four levels.
        assertEquals("1. Physikum-Lernplan 30 Tage", (view(R.id.selectedStudyPlanTextView) as TextView).text.toString())
        assertEquals(levels, titles())

        // The server keeps the newer choice, timed to the second.
        val chosenAt = Utils.formatDateInLocale()
        waitUntil { Utils.formatDateInLocale() != chosenAt }
        togglePlan(R.id.changeStudyPlan, 0)
        // Toggling the chosen plan off stores "none" and hides the level list.
        assertEquals("none", storedPlan())
        assertFalse(view(R.id.studyPlanNavigation).isShown)
        waitUntil { syncedPlan() == "none" }

        // Kept so the check below proves that the choose button opens a new dialog after the
        // reset.
        val changeDialog = ShadowDialog.getLatestDialog()
        view(R.id.buttonChooseStudyPlan).performClick()
        waitUntil { true }
        assertTrue(ShadowDialog.getLatestDialog() !== changeDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun levelsShowProgress_aLevelOpensItsModulesWithStars_aModuleOpens() {
        installContent() // bekannt@example.org: plan lernplan-F25 and Herzzyklus learned, synced
        openTab()
        assertEquals(levels, titles())
        // Tag 1 has two modules and Herzzyklus is learned, so its bar shows 1 of 2, which is 50
        // percent.
        assertEquals(50, rows()[0].findViewById<ProgressBar>(R.id.progressBar).progress)
        // The second level's progress frame is hidden.
        assertEquals(View.GONE, rows()[1].findViewById<View>(R.id.frameLayoutProgressBar).visibility)

        click("Tag 1: Herz (2)")
        // The shown fragment is now a new StudyPlannerFragment. Its arguments carry the entry id,
        // level number, title, plan and area.
        val args = shown().requireArguments()
        assertEquals(listOf(8002, 1, "Tag 1: Herz", "lernplan-F25", "pre_clinic"),
            listOf(args.getInt("entryId"), args.getInt("stringCurrentLevel"), args.getString("title"), args.getString("navigationId"), args.getString("area")))
        // Tag 1 opens three entries: warm-up, learning and IMPP repetition.
        assertEquals(listOf("Warm-up", "Lernen", "IMPP-Fakten wiederholen"), titles())

        click("Lernen")
        assertEquals(listOf("Herzzyklus", "Erregungsbildung am Herzen"), titles())
        val herzzyklus = rows()[0]
        // Herzzyklus is learned: a full bar, the first star in the primary colour, the second star
        // still grey.
        assertEquals(100, herzzyklus.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(app.getColor(R.color.colorPrimary), (herzzyklus.findViewById<View>(R.id.viewStar1).background as ColorDrawable).color)
        assertEquals(app.getColor(R.color.colorLightGrey1), (herzzyklus.findViewById<View>(R.id.viewStar2).background as ColorDrawable).color)

        click("Herzzyklus")
        // A module starts ModuleActivity with its asset id, its title and the level's navigation
        // entry as parent.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ModuleActivity::class.java.name, intent.component?.className)
        assertEquals(listOf("lm-herzzyklus", "Herzzyklus", "lp-f25-tag-1"),
            listOf(intent.getStringExtra("assetId"), intent.getStringExtra("moduleTitle"), intent.getStringExtra("parentNavigationEntryId")))
    }

    @Test
    fun imppRepeatOpensTheFirstCompactModuleInSpeedMode_orNothingWithoutOne() {
        installContent()
        openTab()
        // Reads pref_speed_mode again on every call.
        val speedMode = { Utils.getSharedPreferences(app).getBoolean(app.getString(R.string.pref_speed_mode), false) }

        click("Tag 2: Schulter und Zahn (2)")
        click("IMPP-Fakten wiederholen")
        // Tag 2 has no module with a compact form, so its repeat entry starts nothing and leaves
        // speed mode off.
        assertNull(shadowOf(home).nextStartedActivity)
        assertFalse(speedMode())

        back()
        click("Tag 1: Herz (2)")
        click("IMPP-Fakten wiederholen")
        // Tag 1's first compact module is Herzzyklus, which opens with speed mode on.
        assertEquals("lm-herzzyklus", shadowOf(home).nextStartedActivity.getStringExtra("assetId"))
        assertTrue(speedMode())
    }

    @Test
    fun specialLevelsFollowTheLevelAndItsNeighbours_aLockedRehearsalIgnoresClicks() {
        installContent()
        // Locks every rehearsal entry before the tab opens, so the list is built from the locked
        // state.
        MySQLiteOpenHelper(app).writableDatabase
            .execSQL("UPDATE NAVIGATIONS SET rehearsalLocked = 1 WHERE specificType = ?", arrayOf("rehearsal"))
        openTab()

        // After a learning day, before the rehearsal: repeat the previous day, no warm-up.
        click("Tag 2: Schulter und Zahn (2)")
        assertEquals(listOf("Lernen", "Vortag wiederholen", "IMPP-Fakten wiederholen"), titles())
        back()
        click("Wiederholung")
        // The locked rehearsal shows a single entry marked as not yet unlocked.
        assertEquals(listOf("Generalprobe (noch gesperrt)"), titles())
        val dialog = ShadowDialog.getLatestDialog()
        click("Generalprobe (noch gesperrt)")
        // The latest dialog is the same object as before the click, so clicking the locked entry
        // opened nothing.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        back()
        click("Abschlusscheck")
        // The final check level holds one entry, "Check".
        assertEquals(listOf("Check"), titles())
    }

    @Test
    fun exonEntries_offlineTellSo_onlineWithoutLicenceShowThePaywall_whoseButtonsOpenPricesOrClose() {
        installContent()
        openTab()
        click("Tag 1: Herz (2)")
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))

        // Offline, the warm-up entry answers with the connection-message alert and no paywall.
        connectivity.setDefaultNetworkActive(false)
        click("Warm-up")
        assertEquals(app.getString(R.string.exon_connection_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(ShadowDialog.getLatestDialog() is PaywallDialog)

        // Online and without a licence, the same entry opens the paywall dialog.
        connectivity.setDefaultNetworkActive(true)
        click("Warm-up")
        val paywall = ShadowDialog.getLatestDialog() as PaywallDialog
        assertTrue(paywall.isShowing)
        // The subscriptions button opens the price page and dismisses the paywall.
        paywall.findViewById<View>(R.id.buttonToSubscriptions).performClick()
        val prices = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, prices.action)
        assertEquals(Uri.parse(app.getString(R.string.url_paywall_link_prices)), prices.data)
        assertFalse(paywall.isShowing)

        click("Warm-up")
        val again = ShadowDialog.getLatestDialog() as PaywallDialog
        // The close button only dismisses the paywall, and no activity starts.
        again.findViewById<View>(R.id.buttonClosePaywall).performClick()
        assertFalse(again.isShowing)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun plansAreOfferedByYearSemesterNumberAndDays_specialPlansLast() {
        // An in-memory database with just the columns used here. The rows get ids 0 to 5 in list
        // order, which differs from the expected order.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE NAVIGATIONS (id INTEGER, navigationId TEXT, parentId INTEGER, title TEXT, area TEXT, type TEXT)")
        listOf(
            "lernplan-F25_special" to "1. Spezial 7 Tage", "lernplan-F25" to "2. Plan 7 Tage", "lernplan-F25" to "1. Plan 30 Tage",
            "lernplan-H24" to "1. Plan 30 Tage", "lernplan-F25" to "1. Plan <b>14</b> Tage", "lernplan-F24" to "2. Plan 30 Tage"
        ).forEachIndexed { i, (navigationId, title) ->
            db.execSQL("INSERT INTO NAVIGATIONS VALUES (?, ?, NULL, ?, 'pre_clinic', 'learningPackage')", arrayOf(i, navigationId, title))
        }
        // Expected order: year first, so F24 and H24 come before F25. Within a year F comes before
        // H, then the leading number, then the days, 14 before 30, and the _special plan comes
        // last. The bold tags are gone from the title, although only trim is applied here.
        assertEquals(
            listOf("lernplan-F24 2. Plan 30 Tage", "lernplan-H24 1. Plan 30 Tage", "lernplan-F25 1. Plan 14 Tage",
                "lernplan-F25 1. Plan 30 Tage", "lernplan-F25 2. Plan 7 Tage", "lernplan-F25_special 1. Spezial 7 Tage"),
            StudyPlannerFragment.loadStudyPlanners(db).map { it.navigationId + " " + it.title.trim() })
    }
}
