/*
 * Robolectric tests of the Settings modules row, which reports whether the server has a newer
 * content package and leads the user through downloading and installing it. Each test prepares
 * content or a downloaded package, opens Settings, and reads the row's subtitle, its action button
 * and the alerts it raises. The private dialog helper waits for an alert with a given message,
 * because another alert may be on top first. The update test edits a copy of the served content
 * through withServerCopy so the served package differs from the installed one. It then follows the
 * download service and InstallAssetsActivity until the new module title is in the database.
 */
package com.quateza.thieme.viamedici.ui.fragments

import com.quateza.thieme.viamedici.app
import android.Manifest
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.chooseUniversity
import com.quateza.thieme.viamedici.downloadPackage
import com.quateza.thieme.viamedici.installContent
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.openSettings
import com.quateza.thieme.viamedici.runDownloadService
import com.quateza.thieme.viamedici.services.database.ModuleService
import com.quateza.thieme.viamedici.settingsRow
import com.quateza.thieme.viamedici.ui.InstallAssetsActivity
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import com.quateza.thieme.viamedici.waitWhileTimePasses
import com.quateza.thieme.viamedici.withServerCopy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The Settings "modules" row checks the server for a newer package and installs it. */
@RunWith(AppTestRunner::class)
class SettingsModulesRowTest {

    private fun subtitle(row: View) = row.findViewById<TextView>(R.id.textViewSettingSubTitle).text.toString()

    /** Waits for an alert showing [message] (the consent banner may show first) and returns it. */
    private fun dialog(message: Int): AlertDialog {
        // Keeps polling until the latest dialog is showing and its message equals the resource
        // text; any other alert, showing or not, counts as not yet.
        waitWhileTimePasses { ShadowAlertDialog.getLatestDialog()?.let { it.isShowing && shadowOf(it as AlertDialog).message?.toString() == app.getString(message) } == true }
        // Returns the dialog that the condition matched, cast to the framework AlertDialog.
        return ShadowAlertDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun withNoNewerPackageTheRowSaysItIsUpToDate() {
        installContent()
        val row = settingsRow(openSettings(), R.string.text_module)
        // A non-zero pref_last_checked shows that the update check has run.
        waitUntil { Utils.getSharedPreferences(app).getLong(app.getString(R.string.pref_last_checked), 0) > 0 }
        // tet_updated_on formatted with an empty argument gives its fixed prefix, so the check
        // covers the subtitle's form without fixing a date.
        assertTrue(subtitle(row).startsWith(app.getString(R.string.tet_updated_on, "")))
        // With no newer package, the download action stays hidden.
        assertEquals(View.GONE, row.findViewById<View>(R.id.linearLayoutAction).visibility)

        row.findViewById<View>(R.id.linearLayoutSettingItem).performClick()
        // The negative button closes the up-to-date alert before the second tap.
        dialog(R.string.text_update_learnmodules_up_to_date).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The row answers a later tap too.
        row.findViewById<View>(R.id.linearLayoutSettingItem).performClick()
        dialog(R.string.text_update_learnmodules_up_to_date)
    }

    @Test
    fun aDownloadedPackageNotYetInstalledIsOfferedAgainFromTheRow() {
        login()
        chooseUniversity()
        downloadPackage()
        val home = openSettings()
        // Opening Settings with a downloaded package that is not installed raises the install-now
        // question at once.
        val later = dialog(R.string.text_question_install_now)
        later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Waits for the declined alert to close, so the next dialog call cannot match it again.
        waitUntil { !later.isShowing }
        settingsRow(home, R.string.text_module).findViewById<View>(R.id.linearLayoutSettingItem).performClick()
        dialog(R.string.text_question_install_now)
    }

    @Test
    fun withANewerPackageTheRowOffersTheUpdateAndItsDownloadInstallsIt() {
        withServerCopy { root ->
            installContent()
            val before = Utils.getSharedPreferences(app).getLong(app.getString(R.string.pref_last_updated), 0)
            // Moves the package date in the served packageInfo.json later, so the server's package
            // is newer than the installed one.
            root.resolve("content/packageInfo.json").toFile().apply { writeText(readText().replace("2025-01-15", "2025-06-15")) }
            // Changes the lm-karies title in the served script, which gives the install a visible
            // result to check.
            root.resolve("content/offline-packages/modules/lm-karies.sql").toFile().apply { writeText(readText().replace("'Karies', 'Karies'", "'Karies neu', 'Karies neu'")) }
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

            val home = openSettings()
            val row = settingsRow(home, R.string.text_module)
            // The subtitle can show from the stored size before the check attaches the download button.
            waitUntil { subtitle(row) == app.getString(R.string.text_update_available) && row.findViewById<View>(R.id.linearLayoutAction).visibility == View.VISIBLE }
            row.findViewById<View>(R.id.imageButtonAction).performClick()
            // A non-empty pref_job_id shows that the download was queued.
            waitUntil { Utils.getEncryptedSharedPreferences(app).getString(app.getString(R.string.pref_job_id), "") != "" }
            // Waits until a service start is recorded before runDownloadService is called.
            waitWhileTimePasses { shadowOf(app).peekNextStartedService() != null }
            runDownloadService()
            dialog(R.string.text_question_install_now).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The install activity is built from the intent that the positive button started, then
            // set up so its work runs.
            val install = Robolectric.buildActivity(InstallAssetsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            waitUntil { install.isFinishing }

            // pref_last_updated has grown past the value read before the update.
            assertTrue(Utils.getSharedPreferences(app).getLong(app.getString(R.string.pref_last_updated), 0) > before)
            assertEquals("Karies neu", ModuleService.get(MySQLiteOpenHelper(app).readableDatabase, "lm-karies")!!.title)
        }
    }

    @Test
    fun aCheckWithin24HoursAnswersFromTheStoredSizeUnlessForced() {
        login()
        // Records a check made just now that found size 123.
        Utils.getSharedPreferences(app).edit().putLong(app.getString(R.string.pref_last_checked), System.currentTimeMillis())
            .putLong(app.getString(R.string.pref_last_checked_size), 123).apply()
        var size = 0L
        // Not forced and with a recent check, the callback gets the stored size at once, so it is
        // asserted without waiting.
        Utils.checkForLearnModuleUpdate(app, { size = it!!.size }, 0, false)
        assertEquals(123L, size)
        // Forced, the check bypasses the stored size; its result differs from 123 and is stored in
        // its place.
        Utils.checkForLearnModuleUpdate(app, { size = it!!.size }, 0, true)
        waitUntil { size != 123L }
        assertEquals(size, Utils.getSharedPreferences(app).getLong(app.getString(R.string.pref_last_checked_size), 0))
    }
}
