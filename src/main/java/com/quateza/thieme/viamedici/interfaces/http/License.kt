/*
 * Carries a license as a required, non-null list of right strings.
 */
package com.quateza.thieme.viamedici.interfaces.http

data class License(
    val rights: List<String>,
)
