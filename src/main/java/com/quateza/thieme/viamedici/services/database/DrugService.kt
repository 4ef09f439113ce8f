/*
 * Looks up a single drug by its id in the DRUGS table and builds a Drug from the row; it returns
 * null if the database is closed, no row matches, or the query throws.
 */
package com.quateza.thieme.viamedici.services.database

import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.quateza.thieme.viamedici.interfaces.database.Drug

class DrugService {
    companion object {
        const val TAG = "drugService"
    }

    fun getDrug(sqLiteDatabase: SQLiteDatabase, drugId: String): Drug? {
        var drug: Drug? = null
        val query =
            "SELECT drugId,\n    title,\n    source,\n    content\n    FROM DRUGS\n    WHERE drugId = ?${
                "\n    LIMIT 1"
            }"
        var cursor: Cursor? = null
        try {
            if (sqLiteDatabase.isOpen) {
                // The id is bound as a selection argument instead of being concatenated into the
                // SQL, and LIMIT 1 means the loop below runs at most once.
                cursor = sqLiteDatabase.rawQuery(query, arrayOf(drugId))
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        drug = Drug(cursor)
                    }
                    println(drug)
                }
            }
            return drug
        } catch (e: SQLException) {
            Log.e(TAG, e.localizedMessage!!)
        } catch (e: IllegalStateException) {
            Log.e(TAG, e.localizedMessage!!)
        } finally {
            // The finally block also runs after the early return inside try, so the cursor is
            // closed on every path.
            cursor?.close()
        }
        return drug
    }
}
