/*
 * Specific session types; rehearsal and check count as single exon entries, learningday does not.
 */
package com.quateza.thieme.viamedici.enums

enum class SpecificType {
    rehearsal,
    check,
    learningday;

    fun isSingleExonEntry(): Boolean? {
        return when (this) {
            rehearsal, check -> true
            else -> false
        }
    }
}
