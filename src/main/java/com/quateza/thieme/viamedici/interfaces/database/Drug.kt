/*
 * Represents one drug read from a cursor row. Id, title, source and content are fixed at
 * construction and may be null, while isLicensed is not read from the row, starts false and stays
 * writable.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getStringOrNull

class Drug {
    val id:String?//drugId
    val title:String?
    var isLicensed:Boolean = false
    val source:String?
    val content:String?

    constructor(cursor: Cursor) {
        id = getStringOrNull(cursor, "drugId")
        title = getStringOrNull(cursor, "title")
        source = getStringOrNull(cursor, "source")
        content = getStringOrNull(cursor, "content")
    }
}
