/*
 * Wraps a count and an array of link entries; every field has a default.
 */
package com.quateza.thieme.viamedici.interfaces.http

class ExonLink {
    /**
     * count is stored separately and is not derived from entries.size.
     */
    data class ExonLinkResults(
        var count: Int = 0,
        var entries: Array<ExonLinkResultEntry> = arrayOf()
    )

    data class ExonLinkResultEntry(
        var assetId: String? = null,
        var entries: String? = null,
        var anchorId: String? = null,
        var title: String? = null,
        var slug: String? = null
    )
}
