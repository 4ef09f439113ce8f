/*
 * Captures one stored answer to an interactive question from a cursor row. Every field is
 * read-only, so a changed row needs a new object.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getBooleanOrNull
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getIntOrNull
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getString
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getStringOrNull

class InteractiveSeparateAnswerData {
    val assetId:String
    /**
     * Declared nullable, yet the constructor's comparison always yields true or false, never null.
     */
    val modified:Boolean?
    val questionId:String?
    val correct:Boolean?
    val answer:String?
    val timestamp:String

    constructor(cursor: Cursor) {
        assetId = getString(cursor, "assetId")
        // only a stored value of 1 counts as modified; null or anything else is false
        modified = getIntOrNull(cursor, "modified") == 1
        questionId = getStringOrNull(cursor, "questionId")
        // Unlike modified, a null column stays null here, so a missing value stays distinct from
        // false.
        correct = getBooleanOrNull(cursor, "correct")
        answer = getStringOrNull(cursor, "answer")
        timestamp = getString(cursor, "timestamp")
    }
}
