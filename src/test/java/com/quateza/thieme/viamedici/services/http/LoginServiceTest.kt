/*
 * Logs in three times to show how login treats a returning account compared with a different one.
 * Flags seeded in plain preferences and a university in encrypted preferences survive the same
 * user's second login, which goes straight to Home. Logging in as another user clears the per-user
 * flag and the university and leads to the university choice. It keeps the cookie-consent flag and
 * the chosen environment.
 */
package com.quateza.thieme.viamedici.services.http

import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.pref
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.ui.ChooseUniversityActivity
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class LoginServiceTest {

    /** The stored username decides: the same user goes home with its data, another one starts over but keeps the device's settings. */
    @Test
    fun returningUserKeepsDataAndGoesHomeWhileAnotherUserStartsOver() {
        login()
        val shared = Utils.getSharedPreferences(app)
        // These three values are the probe: tutorials seen is cleared for a new user, while cookie
        // consent and environment survive.
        shared.edit().putBoolean(pref(R.string.pref_tutorials_seen), true).putBoolean(pref(R.string.pref_cookie_consent_seen), true)
            .putString(pref(R.string.pref_environment), "Dev").commit()
        // Any stored university counts here; the final check only asks whether it is gone.
        Utils.getEncryptedSharedPreferences(app).edit().putString(pref(R.string.pref_university), "{}").commit()

        // login returns the login screen, and the activity it started next shows where it sent the
        // user.
        val again = login()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        assertTrue(shared.getBoolean(pref(R.string.pref_tutorials_seen), false))

        val other = login("neu@example.org", "neu-passwort")
        assertEquals(ChooseUniversityActivity::class.java.name, shadowOf(other).nextStartedActivity.component?.className)
        assertFalse(shared.getBoolean(pref(R.string.pref_tutorials_seen), false))
        assertTrue(shared.getBoolean(pref(R.string.pref_cookie_consent_seen), false))
        assertEquals("Dev", shared.getString(pref(R.string.pref_environment), ""))
        assertNull(Utils.getEncryptedSharedPreferences(app).getString(pref(R.string.pref_university), null))
    }
}
