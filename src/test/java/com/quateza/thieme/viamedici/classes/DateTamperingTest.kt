/*
 * Checks the clock-tampering guard against the last-launch stamp kept in encrypted preferences. A
 * helper writes a stamp one day in the future, and checkForTamperedTime then flags it. An ordinary
 * setLastLaunchDate leaves the later stamp in place, so the flag stays; only the forced variant
 * overwrites it and clears the flag. The order matters because each check reads whatever stamp the
 * previous step left.
 */
package com.quateza.thieme.viamedici.classes

import com.quateza.thieme.viamedici.app
import com.quateza.thieme.viamedici.prefs
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Stores a last launch a day ahead of the clock, as after the device's clock was set back; returns the stamp. */
internal fun storeLastLaunchADayAhead(): String {
    val app = RuntimeEnvironment.getApplication()
    // The fixed pattern, English locale and UTC zone make the written text independent of the test
    // machine's settings.
    val format = SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a z", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
    // 86,400,000 ms is 24 hours, so the stamp lies one day past the current clock.
    val ahead = format.format(Date(System.currentTimeMillis() + 86400000L))
    Utils.getEncryptedSharedPreferences(app).edit().putString(app.getString(R.string.pref_last_launch), ahead).apply()
    return ahead
}

@RunWith(AppTestRunner::class)
class DateTamperingTest {

    @Test
    fun aLastLaunchAheadOfTheClockMarksTamperingUntilAForcedStampClearsIt() {
        // The first check runs with no future stamp stored, so it reports no tampering.
        DateTampering.checkForTamperedTime(app)
        assertFalse(DateTampering.timeWasTampered(app))

        val ahead = storeLastLaunchADayAhead()
        DateTampering.checkForTamperedTime(app)
        assertTrue(DateTampering.timeWasTampered(app))

        // an ordinary launch does not move the stamp back
        DateTampering.setLastLaunchDate(app)
        assertEquals(ahead, prefs.getString(app.getString(R.string.pref_last_launch), null))
        DateTampering.checkForTamperedTime(app)
        assertTrue(DateTampering.timeWasTampered(app))

        // The second argument forces the write over the future stamp, and after it the check stops
        // flagging.
        DateTampering.setLastLaunchDate(app, true)
        DateTampering.checkForTamperedTime(app)
        assertFalse(DateTampering.timeWasTampered(app))
    }
}
