/*
 * Robolectric tests of the Settings screen, driven through HomeActivity. Each test logs in or
 * installs content and opens Settings with openSettings. It then taps rows through tapSetting or
 * reads their subtitles through settingSubtitle, and checks the started intents, dialogs,
 * preferences or database rows. Both helpers find a row by its title string resource through
 * settingsRow, so they reach only rows that are present; the tests tap the "more" row before the
 * rows listed under it. The sync tests use the test server, and the test that stops it depends on
 * the @After hook restarting it before the next test runs.
 */
package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.prefs
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.DateTampering
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.classes.storeLastLaunchADayAhead
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.openSettings
import com.quateza.thieme.viamedici.settingsRow
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.pickUniversity
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File


/** Taps the Settings row titled [title]. */
internal fun tapSetting(home: HomeActivity, title: Int) {
    // Clicks the row's inner item layout, which is the view every test treats as the row's tap
    // target.
    settingsRow(home, title).findViewById<View>(R.id.linearLayoutSettingItem).performClick()
    // The condition holds at once, so the call adds only waitUntil's own handling before callers
    // read the effects of the tap.
    waitUntil { true }
}

/** The subtitle text of the Settings row titled [title]. */
internal fun settingSubtitle(home: HomeActivity, title: Int) =
    settingsRow(home, title).findViewById<TextView>(R.id.textViewSettingSubTitle).text.toString()

/**
 * AppTestRunner also holds the test server that the hook below restarts and that one test stops.
 */
@RunWith(AppTestRunner::class)
class SettingsFragmentTest {
    // Runs after every test, including failingSyncKeepsTheBadgeAndShowsTheError, which stops the
    // server, so later tests find it running again.
    @After
    fun serverHoldsTheUsersFileAgain() { AppTestRunner.restartServer() }

    @Test
    fun linkRowsOpenTheirAddressesInTheBrowser() {
        login()
        val home = openSettings()
        // Opens the "more" section first; the link rows below are tapped after it.
        tapSetting(home, R.string.text_more)
        // Each pair maps a row title to the string resource of the address its tap must open with
        // ACTION_VIEW.
        mapOf(
            R.string.text_edit_profile to R.string.url_profile,
            R.string.text_my_licences to R.string.url_my_licences,
            R.string.text_faq to R.string.url_faq,
            R.string.text_contact to R.string.url_contact,
            R.string.text_imprint to R.string.url_impressum,
            R.string.text_terms_of_use to R.string.url_nutzungsbedingungen,
            R.string.text_privacy_policy to R.string.url_datenschutzerklärung,
            R.string.text_consumer_information to R.string.url_verbraucherinformationen,
        ).forEach { (title, url) ->
            tapSetting(home, title)
            // nextStartedActivity takes the oldest recorded start off the queue, so each pass
            // checks the intent of its own tap, as long as each tap starts one activity.
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(app.getString(url), intent.dataString)
        }
        // The version row's subtitle holds the version name and code with a trailing space and is
        // compared literally.
        assertEquals("2024.2.0 (106) ", settingSubtitle(home, R.string.text_version))
    }

    @Test
    fun moreContentRowOpensItsScreenWhoseButtonOpensTheWebVersion() {
        login()
        val home = openSettings()
        tapSetting(home, R.string.text_more)
        tapSetting(home, R.string.text_more_via_medici_content)
        // The host's primary navigation fragment is the screen now shown, so this proves that the
        // row navigated to the more-content screen.
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is MoreViaMediciContentFragment)
        home.findViewById<View>(R.id.buttonToDesktopVersion).performClick()
        // The desktop-version button opens its address as the next started activity.
        assertEquals(app.getString(R.string.url_desktop_version), shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun cookieSettingsRowShowsTheConsentDialogAndStoresTheChoice() {
        login()
        val home = openSettings()
        // Kept so that the check below can tell the consent dialog apart from any dialog that was
        // shown earlier.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        tapSetting(home, R.string.text_more)
        tapSetting(home, R.string.text_cookie_consent_settings)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Compares identity: the latest dialog must be a new object, and it must be showing.
        assertTrue(dialog !== before && dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting stores pref_cookie_consent_seen as true in the plain preferences; with the
        // default false, the wait lasts until that write is visible.
        waitUntil { Utils.getSharedPreferences(app).getBoolean(app.getString(R.string.pref_cookie_consent_seen), false) }
    }

    @Test
    fun syncFromTheDialogClearsTheTamperedClockAndTheBadge() {
        login()
        // A last launch stored one day ahead makes DateTampering report tampered time, and
        // Settings answers with the sync badge and the "jetzt nötig" subtitle.
        storeLastLaunchADayAhead()
        val home = openSettings()
        assertTrue(home.hasBadge("sync"))
        assertEquals("Synchronisierung jetzt nötig", settingSubtitle(home, R.string.text_sync))

        tapSetting(home, R.string.text_sync)
        // Confirms the sync dialog that the row tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !home.hasBadge("sync") }
        // A successful sync clears the tampered-time state.
        assertFalse(DateTampering.timeWasTampered(app))
        // After a fresh sync, the countdown starts again at ten days.
        assertEquals("Synchronisierung nötig in 10 Tagen", settingSubtitle(home, R.string.text_sync))
    }

    @Test
    fun syncIconSendsTheUsersChangesAndStoresTheAnswer() {
        login()
        val db = MySQLiteOpenHelper(app).writableDatabase
        // Adds user data for lm-karies that carries the marker z-karies, which the stored sync
        // answer is expected to contain later.
        Utils.addOrUpdateEntry(db, Sync.ModuleUserData("lm-karies", null, null, null, null, true, "2030-01-01T00:00:00", "z-karies"), 1)
        val home = openSettings()
        // The row's action icon starts the sync directly, without the confirmation dialog that a
        // tap on the row opens.
        settingsRow(home, R.string.text_sync).findViewById<View>(R.id.imageButtonAction).performClick()
        val prefs = Utils.getEncryptedSharedPreferences(app)
        // The sync answer is stored as text in the encrypted preferences; finding z-karies in it
        // shows that the entry made the round trip.
        waitUntil { prefs.getString(app.getString(R.string.pref_sync_data), "")!!.contains("z-karies") }
        // After the sync, the modified column of that row reads 0.
        db.rawQuery("SELECT modified FROM MODULE_USERDATA WHERE assetId = ?", arrayOf("lm-karies")).use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(0))
        }
    }

    @Test
    fun failingSyncKeepsTheBadgeAndShowsTheError() {
        login()
        // the last sync is due, so Home's resume syncs, and fails
        Utils.getEncryptedSharedPreferences(app).edit().putLong(app.getString(R.string.pref_last_synced), 1L).apply()
        // With the server stopped, every sync in this test fails. The value 1 stored above lies
        // far in the past, so a sync counts as due.
        AppTestRunner.server!!.stop()
        val home = openSettings()
        waitUntil { home.hasBadge("sync") }
        // the resume syncs of Home and Settings fail first
        val settled = System.currentTimeMillis() + 1000
        // Lets one second of wall time pass, so that dialogs from those earlier failures are
        // already up when before is taken.
        waitUntil { System.currentTimeMillis() > settled }
        val before = ShadowDialog.getLatestDialog()
        settingsRow(home, R.string.text_sync).findViewById<View>(R.id.imageButtonAction).performClick()
        // Passes only when a new, showing AppCompat dialog has the no-connection title; the
        // earlier dialog and dialogs of the framework type do not match.
        waitUntil {
            (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it !== before && it.isShowing }
                ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == app.getString(R.string.text_no_connection)
        }
        assertTrue(home.hasBadge("sync"))
        // The failed sync leaves pref_last_synced at the value 1 set above.
        assertEquals(1L, Utils.getEncryptedSharedPreferences(app).getLong(app.getString(R.string.pref_last_synced), 0))
    }

    @Test
    fun choosingAUniversityInstallsItsNavigationAndTheContentTabShowsIt() {
        installContent()
        val home = openSettings()
        tapSetting(home, R.string.text_university)
        // the choose-university tutorial shows first; closing it opens the choice
        val tutorial = home.findViewById<View>(R.id.content_activity_home_tutorial_choose_university)
        assertEquals(View.VISIBLE, tutorial.visibility)
        home.findViewById<View>(R.id.buttonTutorialCloseChooseUniversity).performClick()
        // pickUniversity selects the entry by its shown name.
        pickUniversity(home, "Universitaet Musterstadt")

        assertEquals("Universitaet Musterstadt", settingSubtitle(home, R.string.text_university))
        // The choice is stored in the encrypted preferences as Gson JSON of
        // Sync.InstitutionWithNavigation.
        val stored = Gson().fromJson(Utils.getEncryptedSharedPreferences(app).getString(app.getString(R.string.pref_university), ""),
            Sync.InstitutionWithNavigation::class.java)
        assertEquals("uni-musterstadt", stored.id)
        // Choosing a university installs its navigation rows, keyed by the institution id.
        MySQLiteOpenHelper(app).readableDatabase.rawQuery("SELECT COUNT(*) FROM NAVIGATIONS WHERE navigationId = ?", arrayOf("uni-musterstadt")).use {
            it.moveToFirst()
            assertTrue(it.getInt(0) > 0)
        }
        // Switching to the content tab lists the installed navigation, whose first entry must be
        // that university's curriculum.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_type
        waitUntil { true }
        val first = home.findViewById<ListView>(R.id.listViewNavigation).adapter.getItem(0) as NavigationEntry
        assertEquals("Curriculum Universitaet Musterstadt", first.navigationTitle)
    }

    @Test
    fun aBrokenNavigationFileIsCaughtAndTheChoiceStillStored() {
        installContent()
        // Replaces the university's navigation script with a statement against a table that does
        // not exist, so installing it fails.
        File(app.filesDir, "package/offline-packages/institution-navigations/uni-musterstadt.sql").writeText("INSERT INTO NOWHERE VALUES (1);\n")
        // Marks the choose-university tutorial as seen, so that, unlike in the previous test, the
        // tap opens the choice directly.
        Utils.getSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_tutorial_seen_choose_university), true).apply()
        val home = openSettings()
        tapSetting(home, R.string.text_university)
        pickUniversity(home, "Universitaet Musterstadt")
        // Even though the install failed, the subtitle and the stored choice still name the
        // university.
        assertEquals("Universitaet Musterstadt", settingSubtitle(home, R.string.text_university))
        assertTrue(Utils.getEncryptedSharedPreferences(app).getString(app.getString(R.string.pref_university), "")!!.contains("uni-musterstadt"))
    }

    /** Ten days from the last sync: more than three left read plain, three or fewer in red, then "1 Tag", then "now". */
    @Test
    fun syncSubtitleCountsDownTheTenDaysSinceTheLastSync() {
        login()
        // offline, so that no sync on resume moves the date
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        // Milliseconds in one day.
        val day = 86400000L
        // Traced against ten days: 2 days ago leaves 8, shown plain; 7.5 leaves 2.5, shown as 3
        // and in red; 9.5 leaves 0.5, shown as "1 Tag"; 11 is past due, shown as "jetzt". So part
        // days round up.
        for ((daysAgo, expected, red) in listOf(Triple(2.0, "Synchronisierung nötig in 8 Tagen", false),
                Triple(7.5, "Synchronisierung nötig in 3 Tagen", true), Triple(9.5, "Synchronisierung nötig in 1 Tag", true),
                Triple(11.0, "Synchronisierung jetzt nötig", true))) {
            Utils.getEncryptedSharedPreferences(app).edit()
                .putLong(app.getString(R.string.pref_last_synced), System.currentTimeMillis() - (daysAgo * day).toLong()).apply()
            // Each case opens a new Settings screen, so the subtitle is built from the date that
            // was just stored.
            val text = settingsRow(openSettings(), R.string.text_sync).findViewById<TextView>(R.id.textViewSettingSubTitle).text as Spanned
            assertEquals(expected, text.toString())
            // Red means that the subtitle carries at least one ForegroundColorSpan.
            assertEquals(expected, red, text.getSpans(0, text.length, ForegroundColorSpan::class.java).isNotEmpty())
        }
    }
}
