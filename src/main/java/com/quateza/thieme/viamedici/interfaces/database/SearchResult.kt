/*
 * Holds one search hit. It is filled either from a database cursor row or from values passed by
 * the caller. The section fields carry the module, navigation and section identity plus the text
 * to show, and type labels what kind of hit it is. Each constructor sets only some fields and
 * leaves the rest null.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper

/**
 * Fields used to represent a single search result.
 */
class SearchResult {

    /**
     * Section fields
     */
    var assetId: String? = null
    var breadcrumb: String? = null
    var moduleTitle: String? = null
    var navigationId: String? = null
    var primaryNavigationEntryId: String? = null
    var sectionId: String? = null
    var sectionTitle: String? = null
    var sectionBody: String? = null

    /**
     * General fields
     */
    var type: String? = null

    /**
     * Only type, moduleTitle and sectionBody are set here; every id field stays null.
     */
    constructor(type: String, title: String, body: String) {
        this.type = type
        this.moduleTitle = title
        this.sectionBody = body
    }

    constructor(
            assetId: String?,
            title: String?,
            navigationId: String?,
            primaryNavigationEntryId: String?,
            body: String?,
            breadcrumb: String?,
            type: String?
    ) {
        this.assetId = assetId
        this.moduleTitle = title
        this.navigationId = navigationId
        this.primaryNavigationEntryId = primaryNavigationEntryId
        this.breadcrumb = breadcrumb
        this.sectionBody = body
        this.type = type

    }

    /**
     * The cursor constructor never reads a type column, so type stays null. assetId uses
     * getString, while every other column here allows null.
     */
    constructor(cursor: Cursor) {
        assetId = MySQLiteOpenHelper.getString(cursor, "assetId")
        breadcrumb = MySQLiteOpenHelper.getStringOrNull(cursor, "breadcrumb")
        moduleTitle = MySQLiteOpenHelper.getStringOrNull(cursor, "moduleTitle")
        navigationId = MySQLiteOpenHelper.getStringOrNull(cursor, "navigationId")
        primaryNavigationEntryId = MySQLiteOpenHelper.getStringOrNull(cursor, "primaryNavigationEntryId")
        sectionId = MySQLiteOpenHelper.getStringOrNull(cursor, "sectionId")
        sectionTitle = MySQLiteOpenHelper.getStringOrNull(cursor, "sectionTitle")
        sectionBody = MySQLiteOpenHelper.getStringOrNull(cursor, "sectionBody")
    }
}
