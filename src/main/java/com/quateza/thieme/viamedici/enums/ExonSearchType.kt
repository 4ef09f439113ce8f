/*
 * Search types keyed by string; fromString matches the stored value and returns null when nothing
 * matches.
 */
package com.quateza.thieme.viamedici.enums

enum class ExonSearchType(var value: String) {
    id("id"),
    keyword("keyword");

    companion object {
        fun fromString(value: String): ExonSearchType? {
            for (e in values()) if (e.value == value) return e
            return null
        }
    }
}
