/*
 * Checks the consent banner on first start. MainActivity shows it; rejecting everything records
 * that the banner was seen and turns analytics collection off; a later start opens no new dialog.
 * start builds MainActivity and lets two seconds of looper time pass for its start-up delay.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.app
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.utils.Utils
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(AppTestRunner::class)
class MainActivityTest {

    private fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun firstStartAsksForConsentOnceAndRejectAllSwitchesAnalyticsOff() {
        start()
        val banner = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(banner.isShowing)

        // The negative button rejects everything.
        banner.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Utils.getSharedPreferences(app).getBoolean(app.getString(R.string.pref_cookie_consent_seen), false))
        // Robolectric's log for the FirebaseAnalytics tag confirms that collection was switched
        // off.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "collection enabled: false" })

        start()
        // The latest dialog is still the same object, so the second start opened no banner.
        assertSame(banner, ShadowDialog.getLatestDialog())
    }
}
