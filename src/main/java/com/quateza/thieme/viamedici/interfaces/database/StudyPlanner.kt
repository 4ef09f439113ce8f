/*
 * Derives exam key, year, semester, number and day count from the entry's navigationId and title
 * strings.
 */
package com.quateza.thieme.viamedici.interfaces.database

class StudyPlanner(var area: String, var entryId: Int, var navigationId: String, var title: String) {

    val isSpecial: Boolean get() = navigationId.contains("special")

    /**
     * Example: "a-S23_special" drops the suffix and takes the second dash piece, giving "S23";
     * year then reads 23.
     */
    val examinaKey: String get() = navigationId.removeSuffix("_special").split("-").getOrNull(1) ?: ""

    val year: Int get() = if (examinaKey.length > 1) examinaKey.drop(1).toIntOrNull() ?: 0 else 0

    val semester: Char get() = examinaKey.first()

    /**
     * First character of the title as a digit.
     */
    val number: Int get() = title.first().digitToInt()

    val days: Int get() {
        val pieces = title.split(" ")
        return pieces[pieces.lastIndex - 1].toInt()
    }

}
