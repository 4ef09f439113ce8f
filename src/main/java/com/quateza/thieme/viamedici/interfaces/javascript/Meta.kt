/*
 * Bundles a title, an integer, a list of Chip and two optional strings.
 */
package com.quateza.thieme.viamedici.interfaces.javascript

import com.quateza.thieme.viamedici.interfaces.database.Chip

import java.util.ArrayList

/**
 * The list reference is fixed, but the ArrayList itself stays mutable.
 */
data class Meta(
    val title: String,
    val impp: Int,
    val isPartOf: ArrayList<Chip>,
    val erefCover: String?,
    val erefSource: String?
)
