/*
 * Holds shared string keys, date patterns and time intervals that other classes compare against or
 * use for scheduling. The nested objects group values by the kind of field they match, such as
 * entry type, leaf type, node state, filter, badge kind and study area. Interval values are in
 * milliseconds.
 */
package com.quateza.thieme.viamedici.utils

object Constants {
    const val isoDateFormat: String = "yyyy-MM-dd'T'HH:mm:ss"
    /**
     * The pattern adds milliseconds and a zone offset to isoDateFormat, matching the sample in the
     * trailing comment.
     */
    const val isoDateFormatUsst: String ="yyyy-MM-dd'T'HH:mm:ss." + "SSS" + "XXX" //2019-09-25T16:53:10.809+02:00
    object Type {
        const val system: String = "system"
        const val subject: String = "subject"
        const val university: String = "university"
        const val learningPackage: String = "learningPackage"
        const val guidingSymptom: String = "guidingSymptom"
        const val visualDiagnosis: String = "visualDiagnosis"
        const val caseStudy: String = "caseStudy"
        const val dentistry: String = "dentistry"
    }

    object LeafType {
        const val module: String = "module"
        const val erefModule: String = "erefModule"
        const val explanatoryModule: String = "explanatoryModule"
        const val externalLink: String = "external-link"
        const val visualDiagnosis: String = "visualDiagnosis"
        const val caseStudy: String = "caseStudy"
    }

    object Interval {
        /**
         * The values are products in milliseconds. For example, 1000 * 60 * 60 gives 3,600,000 for
         * one hour, and 10 days gives 864,000,000, which still fits in an Int before toLong.
         */
        const val syncCheck: Long = (1 * 1000 * 60 * 60).toLong() // 1h
        const val updateCheck: Long = (1 * 1000 * 60 * 60 * 24).toLong() // 1d
        const val updateBadgeAllowed: Long  = (1 * 1000 * 60 * 60 * 24).toLong() // 1d
        const val syncBadge: Long = (1 * 1000 * 60 * 60 * 24 * 7).toLong() // 1w
        const val syncForced: Long = (10 * 1000 * 60 * 60 * 24).toLong() // 10d
    }

    object State {
        const val open: String = "OPEN"
        const val collapsed: String = "COLLAPSED"
        const val indeterminate: String = "INDETERMINATE"
    }

    object ExtendedFilter {
        /**
         * The filter reuses the Type values, so subject and system filters compare equal to the
         * entry type strings.
         */
        const val subject: String = Type.subject
        const val system: String = Type.system
        const val diagnosis: String = "diagnosis"
        const val all: String = "all"
    }

    object BadgeType {
        const val sync: String = "sync"
        const val download: String = "download"
    }

    object Area {
        const val clinic: String = "clinic"
        /**
         * StudyPlannerArrayAdapter compares NavigationEntry.moduleArea against these strings to
         * choose which area label is shown.
         */
        const val preClinic: String = "pre_clinic"
    }
}
