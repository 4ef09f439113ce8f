package com.quateza.thieme.viamedici.interfaces.http

/**
 * The one-based range of entries a search request asks for, from start to end inclusive.
 */
data class Pagination(
    val start: Int,
    val end: Int,
)
