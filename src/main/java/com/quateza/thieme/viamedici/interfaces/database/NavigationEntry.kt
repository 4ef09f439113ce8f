/*
 * Holds one row of the navigation tree. It is built in one of three ways: read column by column
 * from a database cursor, created by hand as a plain header with an id and title, or created as a
 * special entry whose type sets its leaf and child flags. Every secondary constructor first
 * delegates to the empty primary one, so any field a constructor does not assign keeps its
 * declared default. All fields are public vars, so callers can change an entry after it is built.
 */
package com.quateza.thieme.viamedici.interfaces.database

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.quateza.thieme.viamedici.classes.MySQLiteOpenHelper
import com.quateza.thieme.viamedici.enums.SpecialNavigationType

/**
 * The no-argument primary constructor leaves every field at its default. It is also what
 * createFromParcel returns.
 */
class NavigationEntry() : Parcelable {

    // basic fields
    var id: Int = 0
    var navigationId: String? = null
    var navigationTitle: String? = null
    var navigationArea: String? = null
    var navigationStudyProgress: Int = 0
    var navigationImpp: Int? = null

    // module-specific fields
    var moduleAssetId: String? = null
    var moduleTitle: String? = null
    var diagnosisTitle: String? = null
    var moduleArea: String? = null
    var moduleStudyProgress: Int = 0
    var moduleImpp: Int? = null
    var abbreviation: String? = null
    var leaf: Boolean = false
    var navigationEntryId: String? = null
    var parentNavigationEntryId: String? = null

    // count fields
    var moduleCount: Int = 0
    var imppLeafSum: Int? = null
    var imppLevelSum: Int? = null

    // association fields
    var todoTimestamp: String? = null
    var todoNavigationEntryId: String? = null
    var lastUsedTimestamp: String? = null
    var lastUsedNavigationEntryId: String? = null

    // link-related fields
    var moduleLink: String? = null
    var navigationLink: String? = null
    var specificType: String? = null
    var nodeHasChildren: Boolean = false

    // special leaf type
    var moduleLeafType: String? = null

    var currentExamina: String? = null
    var rehearsalLocked: Boolean = false
    var isSpecialEntry: Boolean = false
    var specialType: SpecialNavigationType? = null
    var isNew: Boolean = false

    /**
     * This builds a header entry: only navigationId, navigationTitle and nodeHasChildren are set,
     * and leaf stays false.
     */
    constructor(navigationId: String, navigationTitle: String) : this() {
        this.navigationId = navigationId
        this.navigationTitle = navigationTitle
        this.nodeHasChildren = true // always true
    }

    /**
     * Constructor that also sets the "isNew" flag
     */
    constructor(navigationId: String, navigationTitle: String, isNew: Boolean) : this() {
        this.navigationId = navigationId
        this.navigationTitle = navigationTitle
        this.isNew = isNew
        this.nodeHasChildren = true // always true
    }

    /**
     * This builds a special entry. isSpecialEntry is forced to true, and specialType decides both
     * the child flag and the leaf flag.
     */
    constructor(
        specialType: SpecialNavigationType,
        navigationTitle: String?,
        id: Int,
        parentNavigationEntryId: String?,
        navigationId: String?,
        navigationArea: String?,
        rehearsalLocked: Boolean,
    ) : this() {
        this.id = id
        this.navigationTitle = navigationTitle
        this.isSpecialEntry = true
        this.specialType = specialType
        // These two flags are always opposite here. A learning entry has children and is not a
        // leaf; any other special type is a leaf with no children.
        this.nodeHasChildren = specialType == SpecialNavigationType.learning
        this.leaf = specialType != SpecialNavigationType.learning
        this.parentNavigationEntryId = parentNavigationEntryId
        this.navigationId = navigationId
        this.navigationArea = navigationArea
        this.rehearsalLocked = rehearsalLocked
    }

    /**
     * Column names must match the aliases in the query that produced the cursor. The cursor must
     * already be positioned on a row.
     */
    constructor(cursor: Cursor) : this() {
        id = MySQLiteOpenHelper.getInt(cursor, "id")
        navigationId = MySQLiteOpenHelper.getStringOrNull(cursor, "navigationId")
        navigationTitle = MySQLiteOpenHelper.getStringOrNull(cursor, "navigationTitle")
        navigationArea = MySQLiteOpenHelper.getStringOrNull(cursor, "navigationArea")
        navigationStudyProgress = MySQLiteOpenHelper.getInt(cursor, "navigationStudyProgress")

        moduleAssetId = MySQLiteOpenHelper.getStringOrNull(cursor, "moduleAssetId")
        moduleTitle = MySQLiteOpenHelper.getStringOrNull(cursor, "moduleTitle")
        diagnosisTitle = MySQLiteOpenHelper.getStringOrNull(cursor, "diagnosisTitle")
        moduleArea = MySQLiteOpenHelper.getStringOrNull(cursor, "moduleArea")
        moduleStudyProgress = MySQLiteOpenHelper.getInt(cursor, "moduleStudyProgress")
        // Nullable fields such as moduleImpp, imppLeafSum and imppLevelSum are read through the
        // OrNull helpers, while non-null Int fields such as moduleCount use getInt.
        moduleImpp = MySQLiteOpenHelper.getIntOrNull(cursor, "moduleImpp")
        abbreviation = MySQLiteOpenHelper.getStringOrNull(cursor, "abbreviation")
        leaf = MySQLiteOpenHelper.getBoolean(cursor, "leaf")
        navigationEntryId = MySQLiteOpenHelper.getStringOrNull(cursor, "navigationEntryId")
        parentNavigationEntryId =
            MySQLiteOpenHelper.getStringOrNull(cursor, "parentNavigationEntryId")

        moduleCount = MySQLiteOpenHelper.getInt(cursor, "moduleCount")
        imppLeafSum = MySQLiteOpenHelper.getIntOrNull(cursor, "imppLeafSum")
        imppLevelSum = MySQLiteOpenHelper.getIntOrNull(cursor, "imppLevelSum")

        todoTimestamp = MySQLiteOpenHelper.getStringOrNull(cursor, "todoTimestamp")
        todoNavigationEntryId = MySQLiteOpenHelper.getStringOrNull(cursor, "todoNavigationEntryId")
        lastUsedTimestamp = MySQLiteOpenHelper.getStringOrNull(cursor, "lastUsedTimestamp")
        lastUsedNavigationEntryId =
            MySQLiteOpenHelper.getStringOrNull(cursor, "lastUsedNavigationEntryId")

        moduleLink = MySQLiteOpenHelper.getStringOrNull(cursor, "moduleLink")
        navigationLink = MySQLiteOpenHelper.getStringOrNull(cursor, "navigationLink")
        // specificType must be assigned before nodeHasChildren, because the next statement reads
        // it.
        specificType = MySQLiteOpenHelper.getStringOrNull(cursor, "specificType")
        // A rehearsal row is always treated as having children. For example, a row with
        // nodeHasChildren 0 and specificType "rehearsal" still yields true.
        nodeHasChildren =
            MySQLiteOpenHelper.getBoolean(cursor, "nodeHasChildren") || specificType == "rehearsal"
        moduleLeafType = MySQLiteOpenHelper.getStringOrNull(cursor, "moduleLeafType")
        currentExamina = MySQLiteOpenHelper.getStringOrNull(cursor, "currentExamina")
        rehearsalLocked = MySQLiteOpenHelper.getBoolean(cursor, "rehearsalLocked")
    }

    // Parcelable implementation

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<NavigationEntry> {
        override fun createFromParcel(parcel: Parcel): NavigationEntry {
            parcel.readInt()
            return NavigationEntry()
        }

        /**
         * The array has length size, with every slot null.
         */
        override fun newArray(size: Int): Array<NavigationEntry?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NavigationEntry> = Creator()
    }
}
