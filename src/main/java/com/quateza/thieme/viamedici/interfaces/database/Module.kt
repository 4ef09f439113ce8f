/*
 * Holds one module's catalogue and study data. A module is either a stub carrying only its asset
 * id, with every other field at its default, or fully loaded from a cursor row by column name.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getBoolean
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getInt
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getIntOrNull
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getString
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getStringOrNull

class Module {
    var assetId:String
    var primaryNavigationEntryId:String? = null
    var title:String? = null
    var titleAsSlugPart:String? = null
    var area:String? = null
    var free:Boolean = false
    var hasCompact:Boolean = false
    var hasCrashCourse:Boolean = false
    var impp:Int = 0
    var pageData:String? = null
    var studyProgress:Int = 0
    var todo:Boolean = false
    var navigationId:String? = null
    var licences:String? = null
    var interactiveQuestionCount:Int = 0
    // erefs
    var erefCover:String? = null
    var erefSource:String? = null

    /**
     * Leaves title, flags, counts and erefs at their defaults: null, false or 0.
     */
    constructor(assetId: String) {
        this.assetId = assetId
    }

    constructor(cursor: Cursor) {
        assetId = getString(cursor, "assetId")
        primaryNavigationEntryId = getStringOrNull(cursor, "primaryNavigationEntryId")
        // The title comes from the titleNoMarkup column, not from a column named title.
        title = getStringOrNull(cursor, "titleNoMarkup")
        titleAsSlugPart = getStringOrNull(cursor, "titleAsSlugPart")
        area = getStringOrNull(cursor, "area")
        free = getBoolean(cursor, "free")
        hasCompact = getBoolean(cursor, "hasCompact")
        hasCrashCourse = getBoolean(cursor, "hasCrashCourse")
        // A null impp column is turned into 0, so afterwards a missing value cannot be told apart
        // from a stored 0.
        impp = getIntOrNull(cursor, "impp") ?: 0
        pageData = getStringOrNull(cursor, "pageData")
        // studyProgress and interactiveQuestionCount use the non-null int getter, unlike the
        // nullable read for impp.
        studyProgress = getInt(cursor, "studyProgress")
        todo = getBoolean(cursor,"todo")
        navigationId = getStringOrNull(cursor, "navigationId")
        licences = getStringOrNull(cursor, "licences")
        interactiveQuestionCount = getInt(cursor, "interactiveQuestionCount")
        erefCover = getStringOrNull(cursor, "erefCover")
        erefSource = getStringOrNull(cursor, "erefSource")
    }
}
