/*
 * Checks how HomeActivity syncs as it starts. With a sync due and the network up, it sends the
 * user's locally changed data and stores the server's answer. With no network, it shows a sync
 * badge instead. Each test signs in first, and after each test the runner's server is restarted.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.prefs
import com.quateza.thieme.viamedici.pref
import android.net.ConnectivityManager
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Home's own sync when it resumes. */
@RunWith(AppTestRunner::class)
class HomeSyncTest {

    @After
    fun serverHoldsTheUsersFileAgain() { AppTestRunner.restartServer() }

    @Test
    fun resumingWithASyncDueSendsTheUsersChangesAndStoresTheAnswer() {
        login()
        val db = MySQLiteOpenHelper(app).writableDatabase
        // Gives the user a local row for lm-borreliose so the sync has a change to send. The
        // assertion below expects the row's modified column to read 0 once the sync has answered.
        Utils.addOrUpdateEntry(db, Sync.ModuleUserData("lm-borreliose", "2030-01-01T00:00:00", "k-borreliose", null, null, null, null, null), 1)
        // A last-synced time of 1 makes a sync due when Home starts. Any real timestamp exceeds
        // it, which gives the wait below a value to look for.
        prefs.edit().putLong(pref(R.string.pref_last_synced), 1L).apply()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Only a finished sync raises the stored time past 1, so this wait marks the end of the
        // sync.
        waitUntil { prefs.getLong(pref(R.string.pref_last_synced), 0) > 1L }
        // The stored answer must carry the row's k-borreliose value, which shows the change went
        // up and came back.
        assertTrue(prefs.getString(pref(R.string.pref_sync_data), "")!!.contains("k-borreliose"))
        db.rawQuery("SELECT modified FROM MODULE_USERDATA WHERE assetId = ?", arrayOf("lm-borreliose")).use {
            it.moveToFirst()
            // After a successful sync the row must no longer be marked modified.
            assertEquals(0, it.getInt(0))
        }
        assertFalse(home.hasBadge("sync"))
    }

    @Test
    fun offlineHomeMarksTheSyncAsPending() {
        login()
        // With no active default network, Home cannot sync, so the badge must show right after
        // setup, with no wait.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(home.hasBadge("sync"))
    }
}
