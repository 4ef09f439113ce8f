/*
 * Creates, upgrades and resets the app's SQLite schema, and offers helpers that read typed values
 * from cursors and inline arguments into raw SQL text. onCreate runs the table and index
 * statements in one transaction and then applies the numbered raw SQL update resources that are
 * still missing. onUpgrade steps through each version and either clears the database or applies
 * those update resources again. A clear drops the tables, wipes the related preferences and, by
 * default, rebuilds through onCreate. The stored pref_database_version preference ties these
 * together: clear removes it, so the next installUpdateSqlFiles run reapplies every update
 * resource.
 */
package com.quateza.thieme.viamedici.classes

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import androidx.core.database.sqlite.transaction

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.enums.SpecialNavigationType
import com.quateza.thieme.viamedici.ui.InstallAssetsActivity
import com.quateza.thieme.viamedici.utils.Utils

/**
 * The context is kept to open raw resources, read string resources and edit preferences during
 * installs and resets.
 */
class MySQLiteOpenHelper(val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    companion object {
        const val DATABASE_NAME = "ViaMedici.db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade, which needs a matching branch for
         * the new number; steps without a branch, such as 3 and 4, do nothing.
         */
        const val DATABASE_VERSION = 15

        private const val TAG = "MySQLiteOpenHelper"
        /**
         * Drops every table the create arrays below define; a new table must be listed here too,
         * or clear leaves it in place and a plain CREATE TABLE in onCreate then fails on it.
         */
        private val deleteStatements = arrayOf(
            "DROP TABLE IF EXISTS DB_META;",
            "DROP TABLE IF EXISTS ANCESTORS;",
            "DROP TABLE IF EXISTS MODULES;",
            "DROP TABLE IF EXISTS NAVIGATIONS;",
            "DROP TABLE IF EXISTS SEARCH_HISTORY;",
            "DROP TABLE IF EXISTS MODULE_USERDATA;",
            "DROP TABLE IF EXISTS UNIVERSITIES;",
            "DROP TABLE IF EXISTS USERDATA_META;",
            "DROP TABLE IF EXISTS CONTENT_META;",
            "DROP TABLE IF EXISTS SEARCH_DATA;",
            "DROP TABLE IF EXISTS SEARCH_FACETS;",
            "DROP TABLE IF EXISTS DEFINITIONS;",
            "DROP TABLE IF EXISTS DEFINITION_MODULE_LINKS;",
        )

        /**
         * Unlike USERDATA_META and CONTENT_META, DB_META has no primary key, so the same key can
         * be stored twice.
         */
        private val createDbMeta = arrayOf(
            "CREATE TABLE DB_META (key TEXT, value TEXT);",
        )

        private val createAncestors = arrayOf(
            "CREATE TABLE ANCESTORS (navigationId TEXT, nodeId INTEGER, ancestorId INTEGER);",
            "CREATE INDEX ANCESTORS_navigationId ON ANCESTORS (navigationId);",
            "CREATE INDEX ANCESTORS_nodeId ON ANCESTORS (nodeId);",
            "CREATE INDEX ANCESTORS_ancestorId ON ANCESTORS (ancestorId);",
        )

        private val createModules = arrayOf(
            "CREATE TABLE MODULES (assetId TEXT, moduleId TEXT, primarySlug TEXT, title TEXT, titleNoMarkup TEXT, titleAsSlugPart TEXT, area TEXT, leafType TEXT, outdated INTEGER, erefModule INTEGER, free INTEGER, hasCompact INTEGER, hasCrashCourse INTEGER, impp INTEGER, imppCount INTEGER, readingTimeLongText INTEGER, readingTimeShortText INTEGER, questionCountModule INTEGER, modifiedDate TEXT, pageData TEXT, link TEXT, PRIMARY KEY(assetId));",
        )

        /**
         * The key is (navigationId, id), so the same node id may appear once in each navigation.
         */
        private val createNavigations = arrayOf(
            "CREATE TABLE NAVIGATIONS (navigationId TEXT, id INTEGER, parentId INTEGER, branchId TEXT, moduleId TEXT, assetId TEXT, title TEXT, abbreviation TEXT, area TEXT, slug TEXT, parentSlug TEXT, impp INTEGER, type TEXT, sort INTEGER, leaf INTEGER, PRIMARY KEY(navigationId, id));",
            "CREATE INDEX NAVIGATIONS_navigationId ON NAVIGATIONS (navigationId);",
            "CREATE INDEX NAVIGATIONS_parentId ON NAVIGATIONS (parentId);",
        )

        /**
         * A value may be stored again with another timestamp; only the pair must be unique.
         */
        private val createSearchHistory = arrayOf(
            "CREATE TABLE \"SEARCH_HISTORY\" (\n\t\"value\"\tTEXT,\n\t\"searchTimestamp\"\tTEXT,\n\t\"modified\"\tINTEGER DEFAULT 0,\n\tPRIMARY KEY(\"value\",\"searchTimestamp\")\n);"
        )

        private val createModuleUserdata = arrayOf(
            "CREATE TABLE MODULE_USERDATA (\n\tassetId                 TEXT,\n\tlastUsedTimestamp       TEXT,\n\tlastUsedSlug            TEXT,\n\tstudyProgress           INTEGER,\n\tstudyProgressTimestamp  TEXT,\n\ttodo                    INTEGER,\n\ttodoTimestamp           TEXT,\n\ttodoSlug                TEXT,\n\tmodified                INTEGER DEFAULT 0,\n\tPRIMARY KEY(assetId)\n);",
        )

        private val createUniversities = arrayOf(
            "CREATE TABLE IF NOT EXISTS \"UNIVERSITIES\" (\n\t\"id\"\tTEXT,\n\t\"name\"\tTEXT,\n\tPRIMARY KEY(\"id\")\n);"
        )
        /**
         * The two INSERTs seed the known keys with NULL values, so the rows exist before anything
         * writes them; key is the primary key, so each key holds one row.
         */
        private val createUserdataMeta = arrayOf(
            "CREATE TABLE IF NOT EXISTS \"USERDATA_META\" (\n\t\"key\"\tTEXT,\n\t\"value\"\tTEXT,\n\tPRIMARY KEY(\"key\")\n);",
            "INSERT INTO USERDATA_META (\"key\", \"value\") VALUES ('offlinePackageDate', NULL);",
            "INSERT INTO USERDATA_META (\"key\", \"value\") VALUES ('selectedUniversity', NULL);",
        )

        private val createContentMeta = arrayOf(
            "CREATE TABLE IF NOT EXISTS \"CONTENT_META\" (\n\t\"key\"\tTEXT,\n\t\"value\"\tTEXT,\n\tPRIMARY KEY(\"key\")\n);",
            "INSERT INTO CONTENT_META (\"key\", \"value\") VALUES ('examinaCountClinic', NULL);",
            "INSERT INTO CONTENT_META (\"key\", \"value\") VALUES ('examinaCountPreClinic', NULL);",
        )

        /**
         * Several rows may share an assetId; id, assigned by SQLite, is the only unique column.
         */
        private val createSearchData = arrayOf(
            "CREATE TABLE SEARCH_DATA (id INTEGER PRIMARY KEY AUTOINCREMENT, assetId TEXT, moduleId TEXT, sectionId TEXT, moduleTitle TEXT, sectionTitle TEXT, sectionBody TEXT, type TEXT, area TEXT, primarySlug TEXT, breadcrumb TEXT, systemNames TEXT, subjectNames TEXT);",
            "CREATE INDEX SEARCH_DATA_assetId ON SEARCH_DATA (assetId);",
            "CREATE INDEX SEARCH_DATA_area ON SEARCH_DATA (area);",
            "CREATE INDEX SEARCH_DATA_systemNames ON SEARCH_DATA (systemNames);",
            "CREATE INDEX SEARCH_DATA_subjectNames ON SEARCH_DATA (subjectNames);",
            "CREATE INDEX SEARCH_DATA_titles ON SEARCH_DATA (sectionTitle, moduleTitle);",
        )

        private val createSearchFacets = arrayOf(
            "CREATE TABLE SEARCH_FACETS (moduleId TEXT , area TEXT , navigation TEXT , name TEXT , PRIMARY KEY(moduleId, navigation, name));"
        )

        private val createDefinitions = arrayOf(
            "CREATE TABLE DEFINITIONS (id TEXT, targetAssetId TEXT, targetModuleId TEXT, target TEXT, silent INTEGER, content TEXT, title TEXT, plainTitle TEXT, PRIMARY KEY(id));",
        )
        /**
         * No key is declared, so identical link rows can be stored more than once.
         */
        private val createDefinitionModuleLinks = arrayOf(
            "CREATE TABLE DEFINITION_MODULE_LINKS (assetId TEXT, moduleId TEXT, definitionLinkId TEXT, definitionKey TEXT);",
        )

        /**
         * Keeps newlines; with the default empty args the query must contain no '?', or it is
         * returned unchanged after an error log.
         */
        fun parseRawQuery(
            query: String,
            selectionArgs: Array<String> = arrayOf()
        ): String {
            return parseRawQuery(query, selectionArgs, false)
        }

        /**
         * Builds a SQL string with each '?' replaced, in order, by its argument as a quoted text
         * literal. Example: "SELECT * FROM MODULES WHERE assetId = ? AND area = ?" with ["a1",
         * "O'Neil"] becomes "... assetId = 'a1' AND area = 'O''Neil'". Numbers are quoted as text
         * as well.
         */
        fun parseRawQuery(
            query: String,
            selectionArgs: Array<String>,
            trimNewLine: Boolean
        ): String {
            val delimiterCount = query.count { it == '?' }
            // A mismatch returns the query with its '?' still in place instead of throwing; the
            // log entry is the only signal.
            if (delimiterCount != selectionArgs.size) {
                Log.e(TAG, "delimiterCount does not match selectionArgs.size: $delimiterCount - ${selectionArgs.size}")
                return query
            }

            // The query is cut at its own '?' characters, so a '?' inside an argument is kept as text.
            val parts = query.split("?")
            // split gives delimiterCount + 1 parts, so parts[index + 1] stays in range for every
            // argument.
            var finalQuery = parts[0]
            for (index in selectionArgs.indices) {
                // Single quotes are doubled so an argument cannot end the SQL string literal
                finalQuery += "'${selectionArgs[index].replace("'", "''")}'" + parts[index + 1]
            }

            // Replaces every newline, including those inside arguments, with a space.
            return when(trimNewLine) {
                true -> finalQuery.replace("\n", " ")
                false -> finalQuery
            }
        }

        /**
         * A missing column and a NULL both give "", the same as a stored empty string.
         */
        fun getString(cursor: Cursor, columnName: String): String {
            return getStringOrNull(cursor, columnName) ?: ""
        }
        /**
         * getColumnIndex gives -1 for an unknown column name; that case returns null instead of
         * letting the cursor throw.
         */
        fun getStringOrNull(cursor: Cursor, columnName: String): String? {
            val index = cursor.getColumnIndex(columnName)
            return when(index >= 0 && !cursor.isNull(index)) {
                true -> cursor.getString(index)
                else -> null
            }
        }
        /**
         * A missing column or a NULL gives null; any other text is handed to
         * SpecialNavigationType.fromString.
         */
        fun getSpecialNavigationTypeOrNull(cursor: Cursor, columnName: String): SpecialNavigationType? {
            val index = cursor.getColumnIndex(columnName)
            if (index >= 0) {
                val string: String? = if (cursor.isNull(index)) null else cursor.getString(index)
                if (string != null) {
                    return SpecialNavigationType.fromString(string)
                }
            }
            return null
        }
        /**
         * A missing column and a NULL both read as 0.
         */
        fun getInt(cursor: Cursor, columnName: String): Int {
            return getIntOrNull(cursor, columnName) ?: 0
        }
        fun getIntOrNull(cursor: Cursor, columnName: String): Int? {
            val index = cursor.getColumnIndex(columnName)
            return when(index >= 0 && !cursor.isNull(index)) {
                true -> cursor.getInt(index)
                else -> null
            }
        }
        /**
         * Only a stored 1 is true; 0, NULL, a missing column and any other number such as 2 are
         * false.
         */
        fun getBoolean(cursor: Cursor, columnName: String): Boolean {
            return getIntOrNull(cursor, columnName) == 1
        }
        /**
         * Keeps NULL apart from false, and maps numbers other than 0 and 1, such as 2, to null
         * rather than true.
         */
        fun getBooleanOrNull(cursor: Cursor, columnName: String): Boolean? {
            return when(getIntOrNull(cursor, columnName)) {
                null -> null
                0 -> false
                1 -> true
                else -> null
            }
        }
    }

    /**
     * An exception in any statement rolls the transaction back, so no partial schema is kept; the
     * update files run only after it commits.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.transaction {
            createDbMeta.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createAncestors.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createModules.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createNavigations.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createSearchHistory.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createModuleUserdata.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createUniversities.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createUserdataMeta.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createContentMeta.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createSearchData.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createSearchFacets.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createDefinitions.forEach { sqlStatement -> db.execSQL(sqlStatement) }
            createDefinitionModuleLinks.forEach { sqlStatement -> db.execSQL(sqlStatement) }
        }

        // Applies each update resource numbered above the stored pref_database_version.
        installUpdateSqlFiles(db)
    }

    /**
     * Versions from oldVersion + 1 to newVersion run in ascending order. Example: 6 to 9 runs
     * clear for 7, which rebuilds and applies update_1 to update_8, storing 8. The calls for 8 and
     * 9 then find nothing newer and skip every file.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (upgradeVersion in ((oldVersion + 1)..newVersion)) {
            when (upgradeVersion) {
                // Drops the tables and resets the preferences without rebuilding; a later step in
                // the same upgrade, such as 2, recreates them.
                1 -> clear(db, createNew = false)
                2 -> clear(db)
                5 -> clear(db)
                6 -> clear(db)
                7 -> clear(db)

                8 -> installUpdateSqlFiles(db)
                9 -> installUpdateSqlFiles(db)
                10 -> installUpdateSqlFiles(db)
                11 -> installUpdateSqlFiles(db)
                12 -> installUpdateSqlFiles(db)
                13 -> installUpdateSqlFiles(db)
                14 -> installUpdateSqlFiles(db)
                15 -> installUpdateSqlFiles(db)
            }
        }
    }

    /**
     * The base class throws on a downgrade; here every table is dropped and rebuilt instead, so
     * all stored rows are lost.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        clear(db)
    }

    /**
     * With createNew false, the database is left with no tables until something calls onCreate.
     */
    fun clear(db: SQLiteDatabase, createNew: Boolean = true) {
        db.transaction {
            deleteStatements.forEach { sqlStatement -> db.execSQL(sqlStatement) }
        }

        // apply updates the in-memory preferences at once, so the rebuild below already reads no
        // stored version and reinstalls every update file.
        Utils.getSharedPreferences(context).edit()
            .remove(context.getString(R.string.pref_database_version))
            .remove(context.getString(R.string.pref_last_checked))
            .remove(context.getString(R.string.pref_last_updated))
            .apply()
        Utils.getEncryptedSharedPreferences(context).edit()
            .remove(context.getString(R.string.pref_last_synced))
            .apply()

        if (createNew) {
            onCreate(db)
        }
    }

    /**
     * Removes every row but keeps the table; this runs outside any transaction.
     */
    fun truncateModuleUserdata(db: SQLiteDatabase) {
        db.execSQL("DELETE FROM MODULE_USERDATA")
    }

    /**
     * Applies update_1 to update_8 in list order, skipping those whose number is not above the
     * stored version. Example: a stored 5 applies update_6, update_7 and update_8, then stores 8.
     */
    private fun installUpdateSqlFiles(db: SQLiteDatabase) {
        val sharedPref = Utils.getSharedPreferences(context)
        val editor = sharedPref.edit()

        // An unset value reads as -1, so every update file counts as new.
        val currentDatabaseVersion = sharedPref.getLong(context.getString(R.string.pref_database_version), -1)

        // New update files belong here in ascending order; the number after '_' is compared with
        // the stored version.
        val updateableRawDatabaseVersions = listOf(
            "update_1",
            "update_2",
            "update_3",
            "update_4",
            "update_5",
            "update_6",
            "update_7",
            "update_8",
        )

        println("Installing Update: Current Database Version $currentDatabaseVersion")

        for (updateRawResourceFileName in updateableRawDatabaseVersions) {
            // Reads the text after the first '_'; a name without a number there makes toLong throw
            // NumberFormatException.
            val updateVersionNumber = updateRawResourceFileName.split("_")[1].toLong()

            if (updateVersionNumber > currentDatabaseVersion) {
                println("Installing Update: Installing update file version $updateVersionNumber")

                // getIdentifier finds the raw resource by name and returns 0 when none exists;
                // openRawResource then throws Resources.NotFoundException.
                val rawFileInputStream = this.context.resources.openRawResource(
                    this.context.resources.getIdentifier(updateRawResourceFileName, "raw", context.packageName)
                )

                InstallAssetsActivity.installSqlFile(db, TAG, rawFileInputStream, false)

                // Each installed file overwrites the pending value, so the highest one is stored.
                // Nothing is saved until apply below, so an exception in a later file leaves the
                // stored version as it was.
                editor.putLong(
                    this.context.getString(R.string.pref_database_version),
                    updateVersionNumber
                )
            }
         }

        editor.apply()

        println("Installing Update: Finished installation")
    }
}
