/*
 * Tests HomeActivity's session and version handling against the stub server. It covers logging out
 * through the settings tab, the password dialog raised by a rejected token, and the blocking
 * update dialog. updateDialogShowing matches the latest showing AlertDialog's title against the
 * update-required text. One test edits a copy of the server's settings file via withServerCopy,
 * and another rewrites the synced data in preferences to try several versions.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.prefs
import com.quateza.thieme.viamedici.pref
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import com.quateza.thieme.viamedici.withServerCopy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.time.Duration

@RunWith(AppTestRunner::class)
class HomeActivityTest {

    /**
     * With no dialog at all, the null-safe call yields null, which counts as not showing.
     */
    private fun updateDialogShowing() =
        ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == pref(R.string.update_required) } == true

    @Test
    fun logOutFromSettingsMenuClearsSessionAndReturnsToStart() {
        login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Switches to the settings tab. Idling lets its fragment attach and its menu exist before
        // the logout item is clicked.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_settings
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(home).clickMenuItem(R.id.action_logout)

        val start = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, start.component?.className)
        assertTrue(home.isFinishing)
        assertFalse(Utils.isLoggedIn(app))
        assertEquals("", prefs.getString(pref(R.string.pref_access_token), ""))
        // The logout analytics event reaches the stub server asynchronously, so the test waits
        // until it is recorded for the logged-in user.
        waitUntil { StubServer.ANALYTICS_EVENTS.any { it["event"] == "logout" && it["user"] == "bekannt@example.org" } }

        // Clearing the started activities ensures that any later start comes from MainActivity
        // itself.
        shadowOf(app).clearNextStartedActivities()
        val main = Robolectric.buildActivity(MainActivity::class.java, start).setup().get()
        // Two seconds of simulated time let any posted delayed work run. Afterwards nothing has
        // been started, and the start layout stays visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.constraintLayoutMain).visibility)
    }

    @Test
    fun unauthorisedRequestAsksForPasswordAndLogsInAgain() {
        login()
        // The server does not know this token, so Home's first request is refused and the password
        // dialog appears.
        prefs.edit().putString(pref(R.string.pref_access_token), "unbekannt").commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { home.supportFragmentManager.findFragmentByTag("HttpService") != null }
        val dialog = (home.supportFragmentManager.findFragmentByTag("HttpService") as DialogFragment).dialog!!
        dialog.findViewById<EditText>(R.id.dialogLoginAgainPasswordInput).setText("bekannt-passwort")
        dialog.findViewById<Button>(R.id.positiveButton).performClick()

        // A successful re-login finishes Home and starts it again with a new token.
        waitUntil { home.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertNotEquals("unbekannt", prefs.getString(pref(R.string.pref_access_token), ""))
    }

    @Test
    fun homeBlocksWithUpdateDialogWhenServerNeedsANewerVersion() = withServerCopy { root ->
        val settings = root.resolve("data/settings.properties").toFile()
        // Raises the server's minimum supported version above the app's own version.
        settings.writeText(settings.readText().replace(Regex("last_supported_version=.*"), "last_supported_version=2024.3.0"))
        login()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(updateDialogShowing())
        // The dialog cannot be cancelled, so the user cannot dismiss it and carry on.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable)
    }

    /** HomeActivity.checkVersion compares the synced lastSupportedVersion with the app's 2024.2.0 as versions, not as text. */
    @Test
    fun updateDialogOnlyWhenLastSupportedVersionIsAboveTheApps() {
        login()
        val synced = prefs.getString(pref(R.string.pref_sync_data), "")!!
        // Example: 2024.10.0 is above 2024.2.0 as a version (10 > 2), although "2024.10.0" sorts
        // below "2024.2.0" as text. Equal or lower versions must not block.
        for ((version, blocks) in listOf("2024.2.0" to false, "2024.1.9" to false, "2024.10.0" to true)) {
            // Replaces the quoted app version inside the stored sync JSON with the candidate
            // version.
            prefs.edit().putString(pref(R.string.pref_sync_data), synced.replace("\"2024.2.0\"", "\"$version\"")).commit()
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            // The version is the assertion message, so a failure names the case that broke.
            assertEquals(version, blocks, updateDialogShowing())
        }
    }
}
