package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper

/**
 * Fields used to represent a single facet value.
 */
class SearchFacet {

    /** visible label */
    var label: String

    /** facet value */
    var value: String

    /** matching count */
    var count: Int = 0

    /** whether this facet is checked */
    var checked: Boolean = false

    /**
     * With no separate label, the value doubles as the visible label.
     */
    constructor(value: String, count: Int) {
        this.label = value
        this.value = value
        this.count = count
    }

    constructor(label: String, value: String, count: Int) {
        this.label = label
        this.value = value
        this.count = count
    }

    /**
     * Label and value both come from the "value" column, so rows from the cursor always show their
     * raw value.
     */
    constructor(cursor: Cursor) {
        label = MySQLiteOpenHelper.getString(cursor, "value")
        value = MySQLiteOpenHelper.getString(cursor, "value")
        count = MySQLiteOpenHelper.getInt(cursor, "count")
    }
}
