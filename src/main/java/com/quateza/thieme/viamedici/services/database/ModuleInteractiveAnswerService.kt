/*
 * Stores and loads the user's progress on interactive modules in two tables: one row per module
 * (assetId, timestamp, modified flag) and one row per answered question keyed by assetId. Saving
 * writes both tables. Loading LEFT JOINs them and groups the flat rows back into one
 * InteractiveModuleData per assetId. The per-module lookup then drops answers whose question id no
 * longer appears in the page content. Resetting a module deletes its answers and flags the module
 * as modified, which is the flag the onlyModified filter selects on.
 */
package com.quateza.thieme.viamedici.services.database

import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.quateza.thieme.viamedici.classes.InteractiveModuleData
import com.quateza.thieme.viamedici.interfaces.database.InteractiveSeparateAnswerData
import com.quateza.thieme.viamedici.interfaces.javascript.InteractiveAnswer
import com.quateza.thieme.viamedici.utils.Utils

class ModuleInteractiveAnswerService {

    companion object {
        const val TAG = "ModuleInteractiveAnswerService"
    }

    /**
     * Does nothing when the database is closed or the array is null or empty. A null modified
     * value is stored as 0. No transaction is opened here, so an exception stops the loop and
     * leaves the rows already written in place.
     */
    fun saveInteractiveModuleData(sqLiteDatabase: SQLiteDatabase, interactiveModuleData: Array<InteractiveModuleData>?) {
        if (sqLiteDatabase.isOpen && !interactiveModuleData.isNullOrEmpty()) {
            try {
                interactiveModuleData.forEach {
                    val moduleArguments: Array<Any?> = arrayOf(it.assetId, it.timestamp, it.modified ?: 0)

                    sqLiteDatabase.execSQL("INSERT OR REPLACE INTO INTERACTIVE_MODULE_USER_DATA VALUES (?, ?, ?)", moduleArguments)

                    it.answers.forEach { answer ->
                        val answerArguments: Array<Any?> = arrayOf(it.assetId, answer.id, answer.correct, answer.answer)
                        sqLiteDatabase.execSQL("INSERT OR REPLACE INTO INTERACTIVE_MODULE_USER_DATA_ANSWERS VALUES (?, ?, ?, ?)", answerArguments)
                    }
                }
            } catch (e: SQLException) {
                Log.e(TAG, e.localizedMessage!!)
            } catch (e: IllegalStateException) {
                Log.e(TAG, e.localizedMessage!!)
            }
        }
    }

    /**
     * When pageData is null, the stored data is returned unchanged. The returns at the inner
     * branches are non-local and leave this function directly. For example, with stored answers q1
     * and q2 and a page containing only q1, the result holds q1 with a fresh timestamp and
     * modified = true. A null assetId with non-null pageData yields null.
     */
    fun getInteractiveModuleDataForModule(sqLiteDatabase: SQLiteDatabase, assetId: String?, pageData: String?): InteractiveModuleData? {
        return getInteractiveModuleData(sqLiteDatabase, assetId = assetId).getOrNull(0)?.let { data -> 
            pageData?.let {
                if (assetId != null) {
                    val unknownAnswers = mutableListOf<InteractiveAnswer>()

                    // Keep only answers whose question still exists in the page content
                    val answers = data.answers.filter { answer ->
                        if (pageData.contains(answer.id)) {
                            return@filter true
                        } else {
                            Log.e(TAG, "Warning: Question with id: ${answer.id} does not exist in this content!")
                        }

                        // Only answers missing from the page reach this point, because the match
                        // branch has already returned true.
                        unknownAnswers.add(answer)

                        return@filter false
                    }
    
                    // Any dropped answer means the stored set has changed, so the result gets a
                    // new timestamp and is marked modified.
                    return if (unknownAnswers.isNotEmpty()) {
                        InteractiveModuleData(
                            assetId,
                            answers.toTypedArray(),
                            Utils.formatDateInLocale(),
                            true
                        )
                    } else {
                        InteractiveModuleData(
                            assetId,
                            answers.toTypedArray(),
                            data.timestamp ?: Utils.formatDateInLocale(),
                            data.modified ?: true
                        )
                    }
                } else {
                    return null
                }
            }

            return@let data
        }
    }

    /**
     * Returns an empty array when the database is closed, the query fails, or nothing matches.
     */
    fun getInteractiveModuleData(
        sqLiteDatabase: SQLiteDatabase,
        assetId: String? = null,
        onlyModified: Boolean = false
    ): Array<InteractiveModuleData> {
        var dataArr = arrayOf<InteractiveSeparateAnswerData>()
        val assetIds: MutableSet<String> = mutableSetOf()

        if (sqLiteDatabase.isOpen) {
            var conditions = arrayOf<String>()
            var conditionArguments = arrayOf<String>()

            if (onlyModified) {
                conditions += "modified = 1"
            }

            if (assetId != null) {
                conditions += "imud.assetId = ?"
                conditionArguments += assetId
            }

            val whereStatement = if (conditions.isNotEmpty()) {
                "WHERE " + conditions.joinToString(" AND ")
            } else {
                ""
            }

            val query = """
					SELECT
						imud.assetId,
						imud.timestamp,
						imuda.id as questionId,
						imuda.correct,
						imuda.answer,
						imud.modified
					FROM INTERACTIVE_MODULE_USER_DATA imud
					LEFT JOIN INTERACTIVE_MODULE_USER_DATA_ANSWERS imuda ON imuda.assetId = imud.assetId
					$whereStatement
					ORDER BY imud.assetId
				""".trimIndent()

            var cursor: Cursor? = null
            try {
                // rawQuery receives null selection arguments when the WHERE clause has no
                // placeholders.
                cursor = sqLiteDatabase.rawQuery(query, if (conditionArguments.isNotEmpty()) conditionArguments else null)

                while (cursor!!.moveToNext()) {
                    dataArr += InteractiveSeparateAnswerData(cursor)
                }
            } catch (e: SQLException) {
                Log.e(TAG, e.localizedMessage!!)
            } catch (e: IllegalStateException) {
                Log.e(TAG, e.localizedMessage!!)
            } finally {
                cursor?.close()
            }
        }

        // mutableSetOf keeps insertion order, so the grouped modules follow the query's ORDER BY
        // assetId.
        dataArr.forEach {
            assetIds.add(it.assetId)
        }

        var data = arrayOf<InteractiveModuleData>()
        // Each distinct assetId rescans every row, so the work grows with the number of modules
        // times the number of rows.
        assetIds.forEach {
            data += InteractiveModuleData(dataArr.filter { row ->
                row.assetId == it
            }.toTypedArray())
        }

        return data
    }

    /**
     * Deletes only the answer rows and keeps the module row. The module gets a new timestamp and
     * modified = 1, so an onlyModified query will include it.
     */
    fun deleteAnswersForModule(sqLiteDatabase: SQLiteDatabase, assetId: String) {
        try {
            sqLiteDatabase.execSQL("DELETE FROM INTERACTIVE_MODULE_USER_DATA_ANSWERS WHERE assetId = ?", arrayOf<Any?>(assetId))
            sqLiteDatabase.execSQL(
                "UPDATE INTERACTIVE_MODULE_USER_DATA SET timestamp = ?, modified = 1 WHERE assetId = ?",
                arrayOf<Any?>(Utils.formatDateInLocale(), assetId)
            )
        } catch (e: SQLException) {
            Log.e(TAG, e.localizedMessage!!)
        } catch (e: IllegalStateException) {
            Log.e(TAG, e.localizedMessage!!)
        }
    }
}
