/*
 * Special navigation modes with string values, plus a lookup that returns null for unknown
 * strings.
 */
package com.quateza.thieme.viamedici.enums

enum class SpecialNavigationType(var value: String) {
    warmUp ("warmUp"),
    learning ("learning"),
    learningDay ("learningDay"),
    repeatImpp ("repeatImpp"),
    rehearsal ("rehearsal"),
    check ("check")
            ;

    companion object {
        fun fromString(value: String): SpecialNavigationType? {
            // Compares the constant name, which equals each value here, so "learningDay" resolves
            // either way.
            for (e in values()) if (e.name == value) return e
            return null
        }
    }
}
