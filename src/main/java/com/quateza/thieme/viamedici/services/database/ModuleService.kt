/*
 * Reads module data for one asset id from a local SQLite database: the definitions linked to the
 * asset, its navigation chips, and the module row itself in three column variants. Each method
 * checks that the database is open, runs one parameterised query, hands cursor rows to row-reading
 * constructors, and closes the cursor through use. SQLException and IllegalStateException are
 * logged and swallowed, so callers get an empty or partial collection, or null, instead of an
 * error.
 */
package com.quateza.thieme.viamedici.services.database

import android.annotation.SuppressLint
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.quateza.thieme.viamedici.interfaces.database.Chip
import com.quateza.thieme.viamedici.interfaces.database.Definition
import com.quateza.thieme.viamedici.interfaces.database.Module
import com.quateza.thieme.viamedici.interfaces.http.PageData
import com.google.gson.Gson

/**
 * Only companion functions, so no instance is needed; each takes a database the caller opened and
 * leaves it open.
 */
class ModuleService {
    companion object {
        const val TAG = "ModuleService"

        /**
         * Lint reports rawQuery cursors as unclosed, but the use block below closes each cursor,
         * even when iteration throws.
         */
        @SuppressLint("Recycle")
        fun listDefinitions(sqLiteDatabase: SQLiteDatabase, assetId: String): Array<PageData.Definition> {
            // Starts empty, so a closed database or a failing query gives a zero-length array, and
            // rows mapped before an exception are kept.
            var definitions = arrayOf<PageData.Definition>()

            // When the database is closed the query is skipped and nothing is logged.
            if(sqLiteDatabase.isOpen)
                try {
                    // The inner joins drop any link whose definitionKey has no DEFINITIONS row or
                    // whose targetAssetId has no MODULES row. The assetId and
                    // primaryNavigationEntryId columns come from the target module, not from the
                    // asset passed in. The asset id is bound to the placeholder rather than joined
                    // into the SQL text.
                    sqLiteDatabase.rawQuery(
                        "SELECT\n" +
                                "\tm.assetId,\n" +
                                "\tdml.definitionLinkId,\n" +
                                "\tdml.definitionKey,\n" +
                                "\td.target,\n" +
                                "\td.targetModuleId,\n" +
                                "\td.silent,\n" +
                                "\td.content,\n" +
                                "\td.title,\n" +
                                "\tm.primaryNavigationEntryId\n" +
                                "FROM\n" +
                                "\tDEFINITION_MODULE_LINKS dml\n" +
                                "\tJOIN DEFINITIONS d ON d.id = dml.definitionKey\n" +
                                "\tJOIN MODULES m ON m.assetId = d.targetAssetId\n" +
                                "WHERE\n" +
                                "\tdml.assetId = ?", arrayOf(assetId)
                    ).use { cursor ->
                        while (cursor.moveToNext()) {
                            // Reads the fields of the current cursor row.
                            val moduleDefinition = Definition(cursor)

                            // plus returns a new array one element longer, so the var is
                            // reassigned once per row, in the query's row order (there is no ORDER
                            // BY). The id slot wraps the single link id in an array. Title and
                            // content are stored as JSON text and parsed into ContentItem arrays,
                            // so malformed JSON throws a Gson exception that neither catch below
                            // handles.
                            definitions = definitions.plus(
                                PageData.Definition(
                                    arrayOf(moduleDefinition.definitionLinkId),//id
                                    moduleDefinition.assetId,
                                    moduleDefinition.target,
                                    moduleDefinition.primaryNavigationEntryId,
                                    moduleDefinition.definitionKey,
                                    moduleDefinition.silent,
                                    Gson().fromJson(
                                        moduleDefinition.title,
                                        Array<PageData.ContentItem>::class.java
                                    ),
                                    Gson().fromJson(
                                        moduleDefinition.content,
                                        Array<PageData.ContentItem>::class.java
                                    )
                                )
                            )
                        }
                    }
                }
                catch (sqLiteException: SQLException){
                    // Only these two exception types are caught; any other exception reaches the
                    // caller.
                    Log.e(TAG, sqLiteException.localizedMessage!!)
                }
                catch (illegalStateException: IllegalStateException){
                    Log.e(TAG, illegalStateException.localizedMessage!!)
                }

            return definitions
        }

        @SuppressLint("Recycle")
        fun listChips(sqLiteDatabase: SQLiteDatabase, assetId: String): ArrayList<Chip> {
            // Returns empty or partially filled lists under the same conditions as
            // listDefinitions.
            val chips = ArrayList<Chip>()

            if(sqLiteDatabase.isOpen)
                try {
                    // The subquery finds the branches this asset appears in under any of the four
                    // listed navigation ids. The outer query returns the root rows (parentId IS
                    // NULL) of those branches. IN ignores repeats, so a branch matched by several
                    // inner rows still yields each root once. title is aliased to name in the
                    // cursor.
                    sqLiteDatabase.rawQuery(
                        "SELECT\n" +
                                "\ttitle as name,\n" +
                                "\tabbreviation\n" +
                                "FROM\n" +
                                "\tNAVIGATIONS\n" +
                                "WHERE\n" +
                                "\tbranchId in (\n" +
                                "\t\tSELECT\n" +
                                "\t\t\tbranchId\n" +
                                "\t\tFROM\n" +
                                "\t\t\tNAVIGATIONS\n" +
                                "\t\tWHERE\n" +
                                "\t\t\tassetId = ? AND\n" +
                                "\t\t\tnavigationId in ('subject#pre_clinic', 'subject#clinic', 'system', 'guidingSymptom')\n" +
                                "\t) AND\n" +
                                "\tparentId IS NULL", arrayOf(assetId)
                    ).use { cursor ->
                        while (cursor.moveToNext()) {
                            // Each row is read by the Chip constructor at the current cursor
                            // position.
                            chips.add(Chip(cursor))
                        }
                    }
                }
                catch (sqLiteException: SQLException){
                    Log.e(TAG, sqLiteException.localizedMessage!!)
                }
                catch (illegalStateException: IllegalStateException){
                    Log.e(TAG, illegalStateException.localizedMessage!!)
                }

            return chips
        }

        @SuppressLint("Recycle")
        fun get(sqLiteDatabase: SQLiteDatabase, assetId: String): Module? {
            // Stays null when the database is closed, when no MODULES row matches, or when a query
            // error is caught.
            var module: Module? = null

            if(sqLiteDatabase.isOpen)
                try {
                    sqLiteDatabase.rawQuery(
                        "SELECT\n" +
                                "\tm.*,\n" +
                                "\tmud.studyProgress,\n" +
                                "\tmud.todo\n" +
                                "FROM\n" +
                                "\tMODULES m\n" +
                                "\tLEFT JOIN MODULE_USERDATA mud ON mud.assetId = m.assetId\n" +
                                "WHERE\n" +
                                "\tm.assetId = ?", arrayOf(assetId)
                    ).use { cursor ->
                        if (cursor.moveToFirst()) {
                            // Only the first row is read; if several userdata rows share the asset
                            // id, the rest are ignored.
                            module = Module(cursor)
                        }
                    }
                }
                catch (sqLiteException: SQLException){
                    Log.e(TAG, sqLiteException.localizedMessage!!)
                }
                catch (illegalStateException: IllegalStateException){
                    Log.e(TAG, illegalStateException.localizedMessage!!)
                }

            return module
        }

        @SuppressLint("Recycle")
        fun getByAssetId(sqLiteDatabase: SQLiteDatabase, assetId: String): Module? {
            var module: Module? = null

            if(sqLiteDatabase.isOpen)
                try {
                    sqLiteDatabase.rawQuery(
                        "SELECT\n" +
                                "\t*\n" +
                                "FROM\n" +
                                "\tMODULES\n" +
                                "WHERE\n" +
                                "\tassetId = ?", arrayOf(assetId)
                    ).use { cursor ->
                        if (cursor.moveToFirst()) {
                            module = Module(cursor)
                        }
                    }
                }
                catch (sqLiteException: SQLException){
                    Log.e(TAG, sqLiteException.localizedMessage!!)
                }
                catch (illegalStateException: IllegalStateException){
                    Log.e(TAG, illegalStateException.localizedMessage!!)
                }

            return module
        }

        @SuppressLint("Recycle")
        fun getByAssetIdIncludeToDo(sqLiteDatabase: SQLiteDatabase, assetId: String): Module? {
            var module: Module? = null

            if(sqLiteDatabase.isOpen)
                try {
                    sqLiteDatabase.rawQuery(
                        "SELECT\n" +
                                "\tm.*,\n" +
                                "\tmud.todo\n" +
                                "FROM\n" +
                                "\tMODULES m\n" +
                                "\tLEFT JOIN MODULE_USERDATA mud ON mud.assetId = m.assetId\n" +
                                "WHERE\n" +
                                "\tm.assetId = ?", arrayOf(assetId)
                    ).use { cursor ->
                        if (cursor.moveToFirst()) {
                            module = Module(cursor)
                        }
                    }
                }
                catch (sqLiteException: SQLException){
                    Log.e(TAG, sqLiteException.localizedMessage!!)
                }
                catch (illegalStateException: IllegalStateException){
                    Log.e(TAG, illegalStateException.localizedMessage!!)
                }

            return module
        }
    }
}
