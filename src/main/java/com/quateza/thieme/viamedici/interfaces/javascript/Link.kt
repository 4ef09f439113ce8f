/*
 * Three required strings; data class equality compares all three.
 */
package com.quateza.thieme.viamedici.interfaces.javascript

data class Link(
    val assetId: String,
    val linkType: String,
    val hash: String
)
