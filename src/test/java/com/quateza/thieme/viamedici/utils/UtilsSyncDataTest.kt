/*
 * Exercises Utils.syncData against the test server after login(). The sync helper runs syncData,
 * turns its success and error callbacks into true or false, and returns null when neither callback
 * fires within two seconds. The first test checks that the server's data lands in the database and
 * preferences, and that local changes stored in the sync data preference are sent and kept. The
 * second test checks when an unforced sync runs at all, and that offline only a forced call with
 * showErrorMessage shows a dialog. The server is restarted after each test.
 */
package com.quateza.thieme.viamedici.utils

import com.quateza.thieme.viamedici.synced
import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.prefs
import com.quateza.thieme.viamedici.pref
import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class UtilsSyncDataTest {

    @After
    fun serverHoldsTheUsersFileAgain() { AppTestRunner.restartServer() }


    /** Runs syncData; true once it stored the server's answer, false on error, null when it did not run within 2 s. */
    private fun sync(forced: Boolean, context: Context = app): Boolean? {
        // The value stays null unless a callback sets it.
        var outcome: Boolean? = null
        Utils.syncData(context, { outcome = true }, { outcome = false }, forced)
        // runCatching keeps a timed-out wait from failing the test, so a sync that never ran is
        // reported as null.
        runCatching { waitUntil(2000) { outcome != null } }
        return outcome
    }

    @Test
    fun theServersAnswerIsMergedIntoDatabaseAndPreferencesAndLocalEntriesAreSentAgain() {
        login()
        // the login's sync stored the users file's data, not flagged for sending
        MySQLiteOpenHelper(app).readableDatabase.rawQuery(
            "SELECT todo, todoNavigationEntryId, modified FROM MODULE_USERDATA WHERE assetId = ?", arrayOf("lm-herzinsuffizienz")).use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf("1", "k-innere-kardiologie", "0"), (0..2).map(it::getString))
        }
        MySQLiteOpenHelper(app).readableDatabase.rawQuery(
            "SELECT answer FROM INTERACTIVE_MODULE_USER_DATA_ANSWERS WHERE assetId = ?", arrayOf("lm-fall-atemnot")).use {
            assertTrue(it.moveToFirst())
            assertEquals("b", it.getString(0))
        }
        assertEquals("lernplan-F25", prefs.getString(pref(R.string.pref_selected_study_plan_id), null))

        // a search made offline and a study plan chosen since then
        val synced = synced()
        synced.searchHistory += Sync.SearchHistory("Karies", "2030-01-01T10:00:00", true)
        prefs.edit().putString(pref(R.string.pref_sync_data), Gson().toJson(synced))
            .putString(pref(R.string.pref_selected_study_plan_id), "lernplan-neu")
            .putString(pref(R.string.pref_selected_study_plan_timestamp), "2030-01-01T10:00:00").apply()
        // Forced, so the sync runs even though login just synced.
        assertEquals(true, sync(forced = true))
        // After the merge the offline search is the first history entry.
        assertEquals("Karies", synced().searchHistory.first().value)
        assertEquals("lernplan-neu", synced().userSettings!!.activeStudyPlanner.value)
        // The chosen plan survives both in the synced user settings and in the preference; the
        // server's value does not overwrite it.
        assertEquals("lernplan-neu", prefs.getString(pref(R.string.pref_selected_study_plan_id), null))
    }

    @Test
    fun aSyncRunsWhenForcedOverdueOrTheClockWasTamperedAndOfflineOnlyAForcedOneComplains() {
        login()
        // Right after login's sync an unforced call does not run, and the helper returns null.
        assertNull(sync(forced = false))
        prefs.edit().putBoolean(pref(R.string.pref_date_tampered_needs_sync), true).apply()
        // With the tampered-date flag set, an unforced sync runs.
        assertEquals(true, sync(forced = false))
        // The flag is cleared and the last-sync value set to 1, which on its own makes the
        // unforced sync at 270 run.
        prefs.edit().putBoolean(pref(R.string.pref_date_tampered_needs_sync), false).putLong(pref(R.string.pref_last_synced), 1L).apply()
        assertEquals(true, sync(forced = false))

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        // An activity context is passed so that syncData can show a dialog, and the test can check
        // that it does not.
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        prefs.edit().putLong(pref(R.string.pref_last_synced), 1L).apply()
        assertNull(sync(forced = false, context = activity))
        assertNull(ShadowDialog.getLatestDialog())
        // Forced and with showErrorMessage, the offline call shows an AlertDialog whose title is
        // read through appcompat's alertTitle view.
        Utils.syncData(activity, null, null, forced = true, showErrorMessage = true)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(pref(R.string.text_no_connection), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }
}
