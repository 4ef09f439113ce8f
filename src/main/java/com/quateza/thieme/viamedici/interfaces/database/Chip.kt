/*
 * Holds a name and abbreviation, built either from the cursor's current row, where either value
 * may read as null, or from two given strings.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getStringOrNull

class Chip {
    var name:String? = null
    var abbreviation:String? = null
    /**
     * Neither constructor sets this, so every chip starts not hidden.
     */
    var hidden:Boolean = false

    constructor(cursor: Cursor) {
        name = getStringOrNull(cursor, "name")
        abbreviation = getStringOrNull(cursor, "abbreviation")
    }

    constructor(name:String, abbreviation:String) {
        this.name = name
        this.abbreviation = abbreviation
    }
}
