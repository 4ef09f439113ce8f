/*
 * Reads the title and type columns of the cursor's current row into two nullable properties when
 * constructed.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getStringOrNull

class GoogleAnalyticsMetaData {
    var title:String? = null
    var type:String? = null

    constructor(cursor: Cursor) {
        title = getStringOrNull(cursor, "title")
        type = getStringOrNull(cursor, "type")
    }
}
