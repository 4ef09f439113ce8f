package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.synced
import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.pref
import com.quateza.thieme.viamedici.prefs
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

// Home's history, content tree and to-do list tabs, driven from HomeActivity.


/** Starts HomeActivity on [tab] and waits until the tab has listed its rows (or shown its empty state). */
private fun startHome(tab: Int = R.id.navigation_history): HomeActivity {
    // setup() drives the activity through create, start and resume, so its fragments exist before
    // a tab is chosen.
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    // Setting selectedItemId navigates to the tab as a tap on the bottom bar would.
    home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = tab
    // Clears anything started during setup, so a later nextStartedActivity returns only intents
    // caused by the test's own clicks.
    shadowOf(home).clearNextStartedActivities()
    waitUntil { loaded(home) }
    return home
}

/**
 * The primary navigation fragment of the nav host's child manager is the screen currently shown;
 * the !! make a test fail at once if either is missing.
 */
private fun shown(home: HomeActivity): Fragment =
    home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

private fun list(home: HomeActivity): ListView = shown(home).requireView().findViewById(R.id.listViewNavigation)

private fun noResults(home: HomeActivity): View = shown(home).requireView().findViewById(R.id.linearLayoutNoResults)

/**
 * Nullable because findViewById returns null on tabs whose layout has no university empty state.
 */
private fun noResultsUniversity(home: HomeActivity): View? = shown(home).requireView().findViewById(R.id.linearLayoutNoResultsUniversity)

/**
 * A tab counts as loaded once its list has an adapter or either empty state is visible, so the
 * wait ends for both filled and empty results.
 */
private fun loaded(home: HomeActivity) = list(home).adapter != null || noResults(home).visibility == View.VISIBLE ||
    noResultsUniversity(home)?.visibility == View.VISIBLE

/** The row titles as the adapter renders them; none while the empty state shows. */
private fun rows(home: HomeActivity): List<String> {
    val listView = list(home)
    // Returns nothing while the empty state shows, even if the list still holds an adapter from an
    // earlier load.
    if (listView.visibility != View.VISIBLE || noResults(home).visibility == View.VISIBLE) return emptyList()
    // getView with a null convertView inflates every row fresh, so rows outside the laid-out area
    // are read too.
    return (0 until listView.adapter.count).map { i ->
        val row = listView.adapter.getView(i, null, listView)
        row.findViewById<TextView>(R.id.textViewTitle).text.toString()
    }
}

/** Clicks the row titled [title] and waits for what it opens to load. */
private fun click(home: HomeActivity, title: String) {
    val before = shown(home)
    val i = rows(home).indexOf(title)
    // indexOf gives -1 for a missing title, and the message lists the rows that were there.
    assertTrue("no row $title in ${rows(home)}", i >= 0)
    list(home).performItemClick(null, i, 0)
    // The fragment is compared by identity: a child list replaces the shown fragment, while a
    // module or link starts an activity instead, and either one ends this wait.
    waitUntil { shown(home) !== before || shadowOf(home).peekNextStartedActivity() != null }
    // Then waits for the new fragment's rows or empty state; when an activity was started the old
    // fragment is still loaded and this returns at once.
    waitUntil { loaded(home) }
}

/** Waits until the shown list has been rebuilt after a filter change. */
private fun reloaded(home: HomeActivity, change: () -> Unit) {
    // Keeps the current adapter object, because a reload is seen only as a different adapter
    // instance.
    val before = list(home).adapter
    change()
    // The empty state also ends the wait, since a filter that leaves nothing may not set a new
    // adapter.
    waitUntil { list(home).adapter !== before || noResults(home).visibility == View.VISIBLE }
}

/** Writes module user data as ModuleActivity does (flagged modified, for the next sync). */
private fun userData(data: Sync.ModuleUserData) {
    // use closes the helper after the write, so the screen opened next reads the new row from the
    // database.
    MySQLiteOpenHelper(app).use { Utils.addOrUpdateEntry(it.writableDatabase, data, 1) }
}


@RunWith(AppTestRunner::class)
class HistoryFragmentTest {

    /**
     * Restarts the test server before each test, so history synced by one test does not reach the
     * next.
     */
    @Before
    fun knownUserAsTheUsersFileHasHim() { AppTestRunner.restartServer() }

    @Test
    fun historyListsModulesLastOpenedNewestFirstAndOpensOne() {
        installContent()
        val home = startHome()
        // The known user's two modules, in the order the history tab lists them.
        assertEquals(listOf("Herzinsuffizienz", "Herzzyklus"), rows(home))

        click(home, "Herzinsuffizienz")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ModuleActivity::class.java.name, intent.component!!.className)
        assertEquals("lm-herzinsuffizienz", intent.getStringExtra("assetId"))
        assertEquals("Herzinsuffizienz", intent.getStringExtra("moduleTitle"))
        // The intent carries the asset id, title and parent navigation entry that ModuleActivity
        // opens with.
        assertEquals("k-innere-kardiologie", intent.getStringExtra("parentNavigationEntryId"))
    }

    @Test
    fun aModuleOpenedNowComesFirstButCaseStudiesAndVisualDiagnosesStayOut() {
        installContent()
        // All three entries get the current time, so any that is listed would come before the two
        // older rows.
        val now = Utils.formatDateInLocale()
        userData(Sync.ModuleUserData("lm-schultergelenk", now, "vk-anatomie-arm-schulter", null, null, null, null, null))
        userData(Sync.ModuleUserData("lm-fall-atemnot", now, "faelle", null, null, null, null, null))
        userData(Sync.ModuleUserData("lm-blick-erythema", now, "blickdiagnosen", null, null, null, null, null))
        // Only Schultergelenk, under an ordinary topic, is listed first; the entries under faelle
        // and blickdiagnosen are not listed.
        assertEquals(listOf("Schultergelenk", "Herzinsuffizienz", "Herzzyklus"), rows(startHome()))
    }

    @Test
    fun withoutHistoryTheEmptyStateShows() {
        // A user with no history, so the tab shows its empty state.
        login("neu@example.org", "neu-passwort")
        installContent()
        val home = startHome()
        assertEquals(View.VISIBLE, noResults(home).visibility)
        // The empty state's button switches Home to the content tree, whose root fragment the wait
        // looks for.
        home.findViewById<View>(R.id.buttonModule).performClick()
        waitUntil { shown(home) is RootNavigationFragment }
    }
}

@RunWith(AppTestRunner::class)
class ModuleNavigationFragmentTest {

    @Test
    fun contentTabListsTheRootsAndOpensChildrenDownToAModule() {
        installContent()
        val home = startHome(R.id.navigation_type)
        // The root entries in the order the content tab lists them; the university curriculum
        // comes first.
        assertEquals(listOf("Curriculum Universitaet Beispielburg", "Fächer", "Organsysteme", "Leitsymptome",
            "Fallbeispiele", "Blickdiagnosen", "Zahnmedizin"), rows(home))

        click(home, "Fächer")
        // The number in parentheses is part of the rendered title and counts what lies below, e.g.
        // Herz (2) lists two modules.
        assertEquals(listOf("Physiologie (2)", "Anatomie (2)", "Innere Medizin (1)", "Dermatologie (1)"), rows(home))
        click(home, "Physiologie (2)")
        assertEquals(listOf("Herz (2)"), rows(home))
        click(home, "Herz (2)")
        assertEquals(listOf("Herzzyklus", "Erregungsbildung am Herzen"), rows(home))
        click(home, "Herzzyklus")

        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ModuleActivity::class.java.name, intent.component!!.className)
        assertEquals("lm-herzzyklus", intent.getStringExtra("assetId"))
        assertEquals("Herzzyklus", intent.getStringExtra("moduleTitle"))
        assertEquals("subject", intent.getStringExtra("type"))
        // The numeric parent id travels along with the parent's entry id; 0 is only getIntExtra's
        // default when the extra is missing.
        assertEquals(1002, intent.getIntExtra("parentId", 0))
        assertEquals("vk-physiologie-herz", intent.getStringExtra("parentNavigationEntryId"))
    }

    @Test
    fun beforeAnyContentIsInstalledASubjectListShowsTheEmptyState() {
        // Logged in without installed content, so Fächer opens a subject list with nothing to
        // show.
        login()
        val home = startHome(R.id.navigation_type)
        click(home, "Fächer")
        assertEquals(View.VISIBLE, noResults(home).visibility)
    }

    @Test
    fun clinicAndPreClinicTogglesFilterAndOneAreaStaysChosen() {
        installContent()
        val home = startHome(R.id.navigation_type)
        click(home, "Fächer")
        val view = shown(home).requireView()
        val clinic = view.findViewById<ToggleButton>(R.id.toggleButtonClinic)
        val preClinic = view.findViewById<ToggleButton>(R.id.toggleButtonPreClinic)

        // Unchecking clinic leaves only the pre-clinic subjects, Physiologie and Anatomie.
        reloaded(home) { clinic.performClick() }
        assertEquals(listOf("Physiologie (2)", "Anatomie (2)"), rows(home))

        // Unchecking the only area left checks the other one again.
        reloaded(home) { preClinic.performClick() }
        // Clinic is checked again so that one area always stays chosen.
        assertTrue(clinic.isChecked)
        // Waits for the final rows rather than one adapter change, since the list must end on the
        // clinic subjects.
        waitUntil { rows(home) == listOf("Innere Medizin (1)", "Dermatologie (1)") }
    }

    @Test
    fun imppStarsOfTheTopLevelFollowTheShareOfImppQuestions() {
        installContent()
        val home = startHome(R.id.navigation_type)
        click(home, "Fächer")
        val listView = list(home)
        // For each subject row, counts the stars whose background is the primary colour.
        val stars = (0 until listView.adapter.count).map { i ->
            val row = listView.adapter.getView(i, null, listView)
            listOf(R.id.viewStar1, R.id.viewStar2, R.id.viewStar3, R.id.viewStar4)
                .count { (row.findViewById<View>(it).background as ColorDrawable).color == app.getColor(R.color.colorPrimary) }
        }
        // Physiologie 10 of 10 pre-clinic questions, Anatomie 0; Innere Medizin 9 and Dermatologie 3 of 12 clinic.
        assertEquals(listOf(4, 0, 3, 1), stars)
    }

    @Test
    fun extendedFiltersSwitchTheCaseStudyList() {
        installContent()
        val home = startHome(R.id.navigation_type)
        click(home, "Fallbeispiele")
        val view = shown(home).requireView()
        // Only the case-study list shows the extended filter bar, and by default it lists the
        // cases themselves.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.extendedFilterLayout).visibility)
        assertEquals(listOf("Fall: Atemnot bei Belastung"), rows(home))

        // Switching to diagnoses lists the case by its diagnosis, Herzinsuffizienz.
        reloaded(home) { view.findViewById<RadioButton>(R.id.radioButtonDiagnoses).performClick() }
        assertEquals(listOf("Herzinsuffizienz"), rows(home))
        click(home, "Herzinsuffizienz")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals("lm-fall-atemnot", intent.getStringExtra("assetId"))
        assertEquals("Herzinsuffizienz", intent.getStringExtra("moduleTitle"))
        // Opening a diagnosis row starts the case module, lm-fall-atemnot, titled by the diagnosis
        // and with extendedFilter set to diagnosis.
        assertEquals("diagnosis", intent.getStringExtra("extendedFilter"))

        // Choosing systems unchecks diagnoses and groups the case under its organ system, which
        // then lists the case.
        reloaded(home) { view.findViewById<RadioButton>(R.id.radioButtonSystems).performClick() }
        assertFalse(view.findViewById<RadioButton>(R.id.radioButtonDiagnoses).isChecked)
        assertEquals(listOf("Herz-Kreislauf-System (1)"), rows(home))
        click(home, "Herz-Kreislauf-System (1)")
        assertEquals(listOf("Fall: Atemnot bei Belastung"), rows(home))
    }

    @Test
    fun hideLearnedEmptiesTheVisualDiagnosesOnceAllAreLearned() {
        installContent()
        // Marks the only visual diagnosis as learned, so hiding learned modules leaves that list
        // empty.
        userData(Sync.ModuleUserData("lm-blick-erythema", null, null, 100, Utils.formatDateInLocale(), null, null, null))
        val home = startHome(R.id.navigation_type)
        click(home, "Blickdiagnosen")
        assertEquals(listOf("Blickdiagnose: Roter Ring am Bein"), rows(home))

        reloaded(home) { shown(home).requireView().findViewById<ToggleButton>(R.id.toggleButtonHideLearned).performClick() }
        assertEquals(View.VISIBLE, noResults(home).visibility)
        // The list itself is also hidden, so rows() returns empty for both reasons.
        assertEquals(View.GONE, list(home).visibility)
    }

    @Test
    fun anExternalLinkOpensTheBrowserOnlyWhenOnline() {
        installContent()
        val home = startHome(R.id.navigation_type)
        click(home, "Fächer")
        click(home, "Anatomie (2)")
        click(home, "Arm und Schulter (2)")
        // The atlas row is an external link, so it starts a browser view of its URL instead of
        // ModuleActivity.
        click(home, "Anatomie-Atlas (externer Link)")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.example.org/anatomie-atlas", intent.dataString)

        // With the default network inactive, the same row starts nothing and shows the offline
        // alert dialog instead.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        list(home).performItemClick(null, rows(home).indexOf("Anatomie-Atlas (externer Link)"), 0)
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(app.getString(R.string.text_headline_offline_external_link),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun theUniversityListsItsCurriculumOrAsksByMailWhenItHasNone() {
        installContent()
        var home = startHome(R.id.navigation_type)
        // Before it has been opened, the curriculum row shows its New label and Fächer does not.
        assertEquals(listOf(true, false), newBadges(home).take(2))
        click(home, "Curriculum Universitaet Beispielburg")
        assertEquals(listOf("Modul Herz (2)", "Modul Haut (1)"), rows(home))
        // A newly started Home no longer marks the curriculum as new once it has been opened.
        assertEquals(false, newBadges(startHome(R.id.navigation_type)).first()) // once opened, no longer new

        // Stores a university with no curriculum in the encrypted preferences; commit() writes
        // synchronously, so the Home started next reads it.
        Utils.getEncryptedSharedPreferences(app).edit().putString(app.getString(R.string.pref_university),
            Gson().toJson(Sync.InstitutionWithNavigation("uni-ohne", "Universitaet Ohne"))).commit()
        home = startHome(R.id.navigation_type)
        click(home, "Curriculum Universitaet Ohne")
        // The university empty state offers a mail to ask for the curriculum; the subject names
        // the university.
        noResultsUniversity(home)!!.findViewById<View>(R.id.buttonWriteEmail).performClick()
        val mail = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("Universitaet Ohne"))
    }
}

/**
 * For each row, whether its New label is visible; each call to list(home) reads the currently
 * shown fragment.
 */
private fun newBadges(home: HomeActivity) = (0 until list(home).adapter.count)
    .map { list(home).adapter.getView(it, null, list(home)).findViewById<View>(R.id.textViewNew).visibility == View.VISIBLE }

@RunWith(AppTestRunner::class)
class ToDoFragmentTest {

    /** The server keeps sync data across tests: each test starts and leaves the known user as the users file has him. */
    @Before @After
    fun knownUserAsTheUsersFileHasHim() { AppTestRunner.restartServer() }

    @Test
    fun toDoTabListsTheMarkedModulesAndOpensOne() {
        installContent()
        val home = startHome(R.id.navigation_to_do)
        // The to-do's date is shown as day, month and year.
        assertEquals(listOf("Herzinsuffizienz"), rows(home))
        val row = list(home).adapter.getView(0, null, list(home))
        assertEquals("12.01.2025", row.findViewById<TextView>(R.id.textViewDate).text.toString())

        // A 50 ms hold is a plain tap, which opens the module.
        press(home, 0, 50)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ModuleActivity::class.java.name, intent.component!!.className)
        assertEquals("lm-herzinsuffizienz", intent.getStringExtra("assetId"))
        assertEquals("k-innere-kardiologie", intent.getStringExtra("parentNavigationEntryId"))
    }

    @Test
    fun pullToRefreshSendsALocalToDoAndListsWhatTheServerHolds() {
        installContent()
        val home = startHome(R.id.navigation_to_do)
        // Written after the tab has loaded, so only the refresh below can list it and send it.
        userData(Sync.ModuleUserData("lm-karies", null, null, null, null, true, Utils.formatDateInLocale(), "z-zahnerhaltung"))
        refresh(home)
        assertEquals(listOf("Karies", "Herzinsuffizienz"), rows(home))
        assertEquals(true, synced().moduleUserData.single { it.assetId == "lm-karies" }.todo)
    }

    @Test
    fun deletingAToDoRemovesItAndTheNextSyncSendsTheRemoval() {
        installContent()
        val home = startHome(R.id.navigation_to_do)
        // Holding longer than the tap timeout plus the long-press timeout, with 100 ms to spare,
        // makes the press a long press that opens the row's menu.
        press(home, 0, (ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100).toLong())
        clickMenuText(home, app.getString(R.string.action_delete))
        waitUntil { noResults(home).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), rows(home))

        refresh(home)
        assertEquals(false, synced().moduleUserData.single { it.assetId == "lm-herzinsuffizienz" }.todo)
        assertEquals(View.VISIBLE, noResults(home).visibility)
    }

    @Test
    fun aToDoWhoseModuleAnUpdateRemovedIsStillDeleted() {
        installContent()
        val home = startHome(R.id.navigation_to_do)
        // Deletes the module row as a content update could, while its to-do stays in the list.
        MySQLiteOpenHelper(app).use { it.writableDatabase.delete("MODULES", "assetId = ?", arrayOf("lm-herzinsuffizienz")) }
        press(home, 0, (ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100).toLong())
        clickMenuText(home, app.getString(R.string.action_delete))
        waitUntil { noResults(home).visibility == View.VISIBLE }
        refresh(home)
        assertEquals(false, synced().moduleUserData.single { it.assetId == "lm-herzinsuffizienz" }.todo)
    }

    @Test
    fun leavingHistoryOrToDosWhileTheirRefreshRunsKeepsHomeWorking() {
        installContent()
        val home = startHome()
        // For each tab switch: start a refresh, switch tabs while it runs, then wait until the
        // sync finished and the new tab loaded; the test passes if nothing fails along the way.
        for (next in listOf(R.id.navigation_to_do, R.id.navigation_history)) {
            val before = prefs.getLong(pref(R.string.pref_last_synced), 0)
            pull(shown(home).requireView().findViewById(R.id.swipeRefreshLayoutNavigation))
            Thread.sleep(500) // the refresh thread has sent its sync
            home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = next
            // Runs the fragment swap right away instead of leaving it queued, so the old fragment
            // is gone while its refresh may still be running.
            home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
            // The last-synced time rising shows the refresh's sync completed after its fragment
            // was left.
            waitUntil { prefs.getLong(pref(R.string.pref_last_synced), 0) > before }
            waitUntil { loaded(home) }
        }
    }

    @Test
    fun aFailedRefreshStopsTheSpinnerAndKeepsTheList() {
        installContent()
        val home = startHome(R.id.navigation_to_do)
        // With the server stopped, the refresh's sync cannot succeed.
        AppTestRunner.server!!.stop()
        val swipe = shown(home).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutNavigation)
        pull(swipe)
        waitUntil { !swipe.isRefreshing }
        assertEquals(listOf("Herzinsuffizienz"), rows(home))
    }

    /**
     * Drags the list down as a finger does, far enough to start a refresh. SwipeRefreshLayout calls its
     * listener from its spinner's View.onAnimationEnd, which Robolectric's view animations never call:
     * the test makes that one call in its place.
     */
    private fun pull(swipe: SwipeRefreshLayout) {
        // All events share one down time; moving from 10 to 800 pixels drags far enough to trigger
        // a refresh.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_MOVE to 800f, MotionEvent.ACTION_UP to 800f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        }
        // Checks the spinner started before the listener is called by hand.
        assertTrue(swipe.isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Pulls to refresh as the user does and waits until the spinner stops and the list is reloaded. */
    private fun refresh(home: HomeActivity) {
        val swipe = shown(home).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutNavigation)
        val before = list(home).adapter
        pull(swipe)
        // Both must hold: the spinner has stopped and the list has a new adapter.
        waitUntil { !swipe.isRefreshing && list(home).adapter !== before }
    }

    /** Presses the row at [position] as a finger does: down on it, held for [holdMs], then up. */
    private fun press(home: HomeActivity, position: Int, holdMs: Long) {
        val listView = list(home)
        // getChildAt indexes visible children only, so the adapter position is shifted by the
        // first visible position.
        val row = listView.getChildAt(position - listView.firstVisiblePosition)
        // The row's centre in the list's coordinates, since the events are dispatched to the list.
        val (x, y) = row.width / 2f to row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Idling the main looper for the hold advances its clock, so the tap and long-press
        // callbacks the list posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        listView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // Idles past the pressed-state duration plus 100 ms, so anything posted on the up event,
        // such as the click, runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 100L))
    }

    private fun clickMenuText(home: HomeActivity, text: String) {
        // Depth-first search from the window's decor view for the first shown TextView whose text
        // matches exactly.
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Waits for the menu to appear before clicking it.
        waitUntil { find(home.window.decorView) != null }
        find(home.window.decorView)!!.performClick()
    }
}
