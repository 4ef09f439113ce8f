/*
 * Builds two-slot arrays of navigation ids and filter keys for the clinic and pre-clinic areas,
 * either from checkbox states or from one given id and filter; unused slots stay null.
 */
package com.quateza.thieme.viamedici.classes

class UniversityAreaFilter {
    var navIds: Array<String?>? = null
    var filters: Array<String?>? = null

    constructor(isClinicChecked: Boolean, isPreClinicChecked: Boolean, navigationType: String) {
        navIds = arrayOfNulls(2)
        filters = arrayOfNulls(2)

        if(isClinicChecked) {
            navIds?.set(0, "$navigationType#clinic")
            filters?.set(0, "clinic")
        }
        if(isPreClinicChecked) {
            navIds?.set(1, "$navigationType#pre_clinic")
            filters?.set(1, "pre_clinic")
        }
        // With neither box checked, both areas are set: type "x" gives "x#clinic" and
        // "x#pre_clinic".
        if(!isClinicChecked && !isPreClinicChecked) {
            navIds?.set(0, "$navigationType#clinic")
            navIds?.set(1, "$navigationType#pre_clinic")
            filters?.set(0, "clinic")
            filters?.set(1, "pre_clinic")
        }
    }

    /**
     * Each array stays null when its argument is null; otherwise the value goes in slot 0.
     */
    constructor(navigationId: String?, filter: String? = null) {
        if (navigationId !=  null)
            navIds =  arrayOf(navigationId, null)
        if (filter != null)
            filters =  arrayOf(filter, null)
    }
}
