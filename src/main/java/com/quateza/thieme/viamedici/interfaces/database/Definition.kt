/*
 * Carries one definition entry whose text fields are non-null strings that start empty. It is
 * filled either wholly from a cursor row or with just an asset id.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getBoolean
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper.Companion.getString

class Definition {
    var assetId:String = ""
    var content:String = ""
    var definitionKey:String = ""
    var definitionLinkId:String = ""
    var plainTitle:String = ""
    var primaryNavigationEntryId:String = ""
    var target:String = ""
    var targetAssetId:String = ""
    var title:String = ""
    var silent:Boolean = false

    /**
     * Only the asset id is set here; every other text field stays empty and silent stays false.
     */
    constructor(assetId:String) {
        this.assetId = assetId
    }

    constructor(cursor: Cursor) {
        assetId = getString(cursor, "assetId")
        content = getString(cursor, "content")
        definitionKey = getString(cursor, "definitionKey")
        definitionLinkId = getString(cursor, "definitionLinkId")
        plainTitle = getString(cursor, "plainTitle")
        // The silent flag is read between the text columns. The order of reads does not matter,
        // since each value is fetched by column name.
        silent = getBoolean(cursor, "silent")
        primaryNavigationEntryId = getString(cursor, "primaryNavigationEntryId")
        target = getString(cursor, "target")
        targetAssetId = getString(cursor, "targetAssetId")
        title = getString(cursor, "title")
    }
}
