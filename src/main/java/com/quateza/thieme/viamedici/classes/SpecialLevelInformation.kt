/*
 * Wraps a navigation entry with its next and previous neighbours and derives, once in init, flags
 * for which learning sections to show. Parcelling writes the current entry, then for each
 * neighbour a presence int (0 absent, 1 present) followed by the entry when present.
 * createFromParcel reads in that same order and goes through the constructor, so the flags are
 * recomputed rather than stored.
 */
package com.quateza.thieme.viamedici.classes

import android.os.Parcel
import android.os.Parcelable

import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry

/*
this class contains all information from the current, the next and the previous level
for the current level
 */
class SpecialLevelInformation(
    var currentEntry: NavigationEntry,
    var nextEntry: NavigationEntry?,
    var previousEntry: NavigationEntry?
) : Parcelable {
    /**
     * Set from currentEntry once; it is not updated if currentEntry is reassigned later, and
     * neither are the flags.
     */
    var parentEntry: NavigationEntry //current

    var showLearningRepeatImpp: Boolean
    var showWarmup: Boolean
    var showRepeatPreviousDay: Boolean
    var showRehearsal: Boolean
    var showCheck: Boolean

    init {
        parentEntry = currentEntry
        // An entry with moduleCount 3 gives true; 0 gives false.
        showLearningRepeatImpp = currentEntry.moduleCount > 0
        showWarmup =
            if (nextEntry != null) {
                nextEntry!!.specificType != "rehearsal"
            } else{
                true
            }
        // A previous entry whose leaf is null or false counts, so only leaf == true hides this.
        showRepeatPreviousDay = previousEntry != null && previousEntry!!.leaf != true
        showRehearsal = currentEntry.specificType == "rehearsal"
        showCheck = currentEntry.specificType == "check"
    }

    companion object CREATOR : Parcelable.Creator<SpecialLevelInformation> {
        override fun createFromParcel(parcel: Parcel): SpecialLevelInformation {
            // Arguments are evaluated left to right, which matches the order writeToParcel writes
            // current, next and previous.
            return SpecialLevelInformation(
                NavigationEntry.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else NavigationEntry.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else NavigationEntry.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<SpecialLevelInformation?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        currentEntry.writeToParcel(parcel, flags)
        if (nextEntry == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            nextEntry!!.writeToParcel(parcel, flags)
        }
        if (previousEntry == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            previousEntry!!.writeToParcel(parcel, flags)
        }
    }
}
