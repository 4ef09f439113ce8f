/*
 * Exercises the app's SQLite helper. Opening a writable database runs the numbered schema updates
 * and records the last one in plain shared preferences, which databaseVersion reads back. The test
 * then calls onUpgrade directly with different old versions to show which paths run the updates
 * again. A second test checks how parseRawQuery substitutes placeholders and quotes values.
 */
package com.quateza.thieme.viamedici.classes

import com.quateza.thieme.viamedici.app
import android.database.sqlite.SQLiteDatabase
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class MySQLiteOpenHelperTest {

    /**
     * The default of -1 tells "no update recorded" apart from any real update number.
     */
    private fun databaseVersion() = Utils.getSharedPreferences(app).getLong(app.getString(R.string.pref_database_version), -1)

    /** Fails when a table or column that the services read is missing. */
    private fun assertSchema(db: SQLiteDatabase) = listOf(
        "SELECT primaryNavigationEntryId, diagnosisTitle, licences, interactiveQuestionCount, erefCover, erefSource FROM MODULES",
        "SELECT navigationEntryId, parentNavigationEntryId, leafType, link, specificType, currentExamina, rehearsalLocked FROM NAVIGATIONS",
        "SELECT primaryNavigationEntryId FROM SEARCH_DATA",
        "SELECT lastUsedNavigationEntryId, todoNavigationEntryId FROM MODULE_USERDATA",
        "SELECT drugId, title, source, content FROM DRUGS",
        "SELECT assetId, timestamp, modified FROM INTERACTIVE_MODULE_USER_DATA",
        "SELECT assetId, id, correct, answer FROM INTERACTIVE_MODULE_USER_DATA_ANSWERS",
    ).forEach { db.rawQuery(it, null).close() }

    @Test
    fun aNewDatabaseGetsTheSchemaUpdatesInOrderAndAnUpgradeThatClearsAppliesThemAgain() {
        val helper = MySQLiteOpenHelper(app)
        val db = helper.writableDatabase
        // A fresh database ends at update 8, the last one applied.
        assertEquals(8L, databaseVersion())
        assertSchema(db)

        // Stored at a later update, an upgrade step that installs updates runs none of 1..8 again.
        helper.onUpgrade(db, 14, 15)
        assertEquals(8L, databaseVersion())

        // An upgrade from before version 8 drops and rebuilds the tables and installs every update anew.
        db.execSQL("INSERT INTO MODULES (assetId) VALUES ('old')")
        helper.onUpgrade(db, 6, 15)
        assertEquals(8L, databaseVersion())
        assertSchema(db)
        // A count of 0 shows the 'old' row is gone, so the tables were dropped and rebuilt rather
        // than kept.
        db.rawQuery("SELECT count(*) FROM MODULES", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }

    @Test
    fun parseRawQueryFillsOnlyTheQuerysOwnPlaceholders() {
        // Example: the '?' inside the first value stays literal and is not replaced by the second
        // value. The apostrophe in "it's" is doubled, as SQL string literals require.
        assertEquals("a = 'wer?' AND b = 'it''s'", MySQLiteOpenHelper.parseRawQuery("a = ? AND b = ?", arrayOf("wer?", "it's")))
    }
}
