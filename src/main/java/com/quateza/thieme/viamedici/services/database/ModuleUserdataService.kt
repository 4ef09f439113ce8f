/*
 * Upserts one asset's row in MODULE_USERDATA. It counts existing rows for the assetId held in the
 * given values and inserts them when there are none. It then always runs an update with the same
 * values, so a fresh row is written twice and an existing row receives the new values.
 */
package com.quateza.thieme.viamedici.services.database

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log

class ModuleUserdataService {
    companion object {
        const val TAG = "ModuleUserdataService"

        fun addOrUpdate(sqLiteDatabase: SQLiteDatabase, contentValues: ContentValues){
            // The values must carry assetId as a String; otherwise the cast throws here, before
            // the try.
            val assetId = contentValues["assetId"] as String

            if(sqLiteDatabase.isOpen)
                try {
                    // Only the row count matters, so just assetId is fetched; IS compares like =
                    // but would also match a NULL assetId.
                    val cursor = sqLiteDatabase.query(
                        "MODULE_USERDATA",
                        arrayOf("assetId"),
                        "assetId IS ?",
                        arrayOf(assetId),
                        null,
                        null,
                        null
                    )

                    cursor.use {
                        if (cursor.count == 0) {
                            //Adding
                            sqLiteDatabase.insert("MODULE_USERDATA", null, contentValues)
                        }
                    }

                    // update changes only the columns present in contentValues; the other stored
                    // columns keep their values.
                    sqLiteDatabase.update("MODULE_USERDATA", contentValues, "assetId IS ?", arrayOf(assetId))
                }
                catch (sqLiteException: SQLException){
                    Log.e(TAG, sqLiteException.localizedMessage!!)
                }
                catch (illegalStateException: IllegalStateException){
                    Log.e(TAG, illegalStateException.localizedMessage!!)
                }
        }
    }
}
