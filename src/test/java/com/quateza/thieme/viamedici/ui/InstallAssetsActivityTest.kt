/*
 * Builds zip packages in the app's files directory, as a download would leave them, and checks how
 * InstallAssetsActivity installs them. Update scripts run in numeric order, only above the stored
 * database version, and entries whose paths lead outside the package are not extracted. A failing
 * SQL file ends in the error dialog with nothing installed. installSqlFile is also called directly
 * to check how it reads lines and rolls back. Each package test expects the zip to be deleted
 * afterwards, whether the install succeeded or failed.
 */
package com.quateza.thieme.viamedici.ui

import com.quateza.thieme.viamedici.app
import android.app.Dialog
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import androidx.appcompat.app.AlertDialog
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.installDownloaded
import com.quateza.thieme.viamedici.utils.Utils
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.concurrent.thread
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The rules that installing the package rests on, on packages made here. */
@RunWith(AppTestRunner::class)
class InstallAssetsActivityTest {
    /**
     * Resolved through app on each access, in the app's files directory.
     */
    private val zipFile get() = File(app.filesDir, app.getString(R.string.text_filename_assets_zip))
    private val prefs get() = Utils.getSharedPreferences(app)

    /** Writes the downloaded package, as DownloadService leaves it, with these entries. */
    private fun downloaded(vararg entries: Pair<String, String>) = ZipOutputStream(zipFile.outputStream()).use { zip ->
        entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
    }

    /**
     * Returns the first column of every row as a list, in query order. An empty result gives an
     * empty list, and use closes the cursor either way.
     */
    private fun rows(db: SQLiteDatabase, sql: String) =
        db.rawQuery(sql, null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun updateScriptsRunInNumberOrderAboveTheStoredVersionAndEntriesOutsideThePackageAreNotWritten() {
        // The entries are written in the order 5, 100, 20. A text sort would put 100 before 20, so
        // 100's insert would hit a missing table; a numeric sort runs 20, then 100. Script 5 would
        // fail on a missing table, so it must be skipped as not above the stored version. The two
        // ../ entries point outside the package and must not be written.
        downloaded(
            "update-scripts/5_update.sql" to "INSERT INTO NO_SUCH_TABLE VALUES (1);",
            "update-scripts/100_update.sql" to "INSERT INTO T20 VALUES ('100');",
            "update-scripts/20_update.sql" to "CREATE TABLE T20 (v TEXT);",
            "../outside.txt" to "x",
            "../package2/outside.txt" to "x",
        )
        installDownloaded()
        // The stored version becomes the number of the highest script that ran, 100.
        assertEquals(100L, prefs.getLong(app.getString(R.string.pref_database_version), 0))
        // A single '100' row in T20 shows that 20 created the table before 100 inserted into it.
        assertEquals(listOf("100"), rows(MySQLiteOpenHelper(app).readableDatabase, "SELECT v FROM T20"))
        assertFalse(File(app.filesDir, "outside.txt").exists())
        assertFalse(File(app.filesDir, "package2/outside.txt").exists())
        // The package zip is removed after a successful install.
        assertFalse(zipFile.exists())
    }

    @Test
    fun aFailingSqlFileEndsInTheErrorDialogAndInstallsNothing() {
        // The first statement is valid and the second fails. The file must be undone as a whole,
        // so MODULES stays empty.
        downloaded("offline-packages/modules/bad.sql" to "INSERT INTO MODULES (assetId) VALUES ('a');\nINSERT INTO NO_SUCH_TABLE VALUES (1);")
        val install = Robolectric.buildActivity(InstallAssetsActivity::class.java).setup().get()
        // Waits for the error dialog rather than for a fixed time.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // last-updated stays 0, so the install is not recorded as done.
        assertEquals(0L, prefs.getLong(app.getString(R.string.pref_last_updated), 0))
        assertEquals(emptyList<String>(), rows(MySQLiteOpenHelper(app).readableDatabase, "SELECT assetId FROM MODULES"))
        // The zip is deleted on failure too.
        assertFalse(zipFile.exists())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).performClick()
        // The dialog's negative button must end the activity.
        waitUntil { install.isFinishing }
    }

    @Test
    fun installSqlFileSkipsControlLinesJoinsLinesUpToTheSemicolonSplitsStatementsAndRollsBackAFailingFile() {
        // An in-memory database keeps these calls away from the app's own database.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE T (v TEXT)")
        // The file holds every case the reader must handle. BEGIN and COMMIT lines, a -- comment
        // and a blank line are skipped. An INSERT split over two lines is joined up to its
        // semicolon. Three statements on one line are split apart. The DELETE removes 'x' again,
        // so only 'joined' and 'split' remain, in insert order.
        val file = "BEGIN TRANSACTION;\n-- comment\n\nINSERT INTO T VALUES\n('joined');\nINSERT INTO T VALUES ('x');DELETE FROM T WHERE v = 'x';INSERT INTO T VALUES ('split');\nCOMMIT;"
        InstallAssetsActivity.installSqlFile(db, "test", file.byteInputStream(), false)
        assertEquals(listOf("joined", "split"), rows(db, "SELECT v FROM T"))

        // trailing spaces after a ";", and a last statement without one, end with the file
        val last = "INSERT INTO T VALUES ('spaced');   \nINSERT INTO T VALUES ('last')".byteInputStream()
        // Runs on a daemon thread with a 10 s join, so a call that never returns fails the isAlive
        // check below instead of hanging the run.
        val install = thread(isDaemon = true) { InstallAssetsActivity.installSqlFile(db, "test", last, false) }
        install.join(10_000)
        assertFalse(install.isAlive)
        assertEquals(listOf("joined", "split", "spaced", "last"), rows(db, "SELECT v FROM T"))

        // The second statement fails, so the call throws SQLException. The first insert, 'lost',
        // must be rolled back, leaving the four rows from before.
        assertThrows(SQLException::class.java) {
            InstallAssetsActivity.installSqlFile(db, "test", "INSERT INTO T VALUES ('lost');\nINSERT INTO NO_SUCH_TABLE VALUES (1);".byteInputStream(), false)
        }
        assertEquals(listOf("joined", "split", "spaced", "last"), rows(db, "SELECT v FROM T"))
    }
}
