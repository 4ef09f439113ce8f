/*
 * Maps one row of a navigation query onto a mutable object describing an entry, its parent links
 * and an attached module. The single constructor assigns all sixteen fields from the cursor's
 * current row by column name, so the declared defaults never survive construction.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getBoolean
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getInt
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getString
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getStringOrNull

class LeftNavigation {
    /**
     * This is the one non-null text field; it is read with getString, while every other text field
     * uses getStringOrNull.
     */
    var id:String
    var parentId:String? = null
    var parentNavigationEntryId:String? = null
    var title:String? = null
    var moduleAssetId:String? = null
    var primaryNavigationEntryId:String? = null
    var moduleTitle:String? = null
    var moduleArea:String? = null
    var moduleHasCrashCourse:Boolean = false
    var moduleHasCompact:Boolean = false
    var moduleLink:String? = null
    var navigationLink:String? = null
    var leafType:String? = null
    var diagnosisTitle:String? = null
    var slug:String? = null
    var moduleCount:Int = 0

    /**
     * The cursor is never moved here, so the caller must position it on the wanted row before
     * constructing.
     */
    constructor(cursor: Cursor) {
        id = getString(cursor, "id")
        parentId = getStringOrNull(cursor, "parentId")
        parentNavigationEntryId = getStringOrNull(cursor, "parentNavigationEntryId")
        title = getStringOrNull(cursor, "title")
        moduleAssetId = getStringOrNull(cursor, "moduleAssetId")
        moduleTitle = getStringOrNull(cursor, "moduleTitle")
        moduleArea = getStringOrNull(cursor, "moduleArea")
        // Booleans are read without a null option, so these flags are always true or false after
        // construction.
        moduleHasCrashCourse = getBoolean(cursor, "moduleHasCrashCourse")
        moduleHasCompact = getBoolean(cursor, "moduleHasCompact")
        moduleLink = getStringOrNull(cursor, "moduleLink")
        navigationLink = getStringOrNull(cursor, "navigationLink")
        diagnosisTitle = getStringOrNull(cursor, "diagnosisTitle")
        slug = getStringOrNull(cursor, "slug")
        primaryNavigationEntryId = getStringOrNull(cursor, "primaryNavigationEntryId")
        leafType = getStringOrNull(cursor, "leafType")
        moduleCount = getInt(cursor, "moduleCount")
    }
}
