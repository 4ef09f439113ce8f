/*
 * Holds the data shapes of a search exchange: a request carrying a term, pagination and facet
 * filters, and a response with a count, an optional definition, facet counts and entries.
 */
package com.quateza.thieme.viamedici.interfaces.http

class OnlineSearch {
    /**
     * Array properties make the generated equals and hashCode compare arrays by reference, so
     * copies with equal contents are unequal.
     */
    data class Facets(
        val area: Array<String>?,
        val subject: Array<String>?,
        val system: Array<String>?,
    )

    data class SearchEntry(
        val assetId: String,
        val anchorId: String,
        val title: String,
        val slug: String,
        val parentNavigationEntryId: String,
        val breadcrumb: String,
        val content: String,
    )

    data class SearchFacetEntry(
        val name: String,
        val count: Int,
    )

    data class SearchFacets(
        val studyType: Array<SearchFacetEntry>?,
        val area: Array<SearchFacetEntry>?,
        val subject: Array<SearchFacetEntry>?,
        val system: Array<SearchFacetEntry>?,
    )

    /**
     * When excludeErefModules is omitted it takes the default false.
     */
    data class RequestBody(
        val direction: PaginationDirection,
        val pagination: Pagination,
        val searchFacets: Facets,
        val searchTerm: String?,
        val excludeErefModules: Boolean = false,
    )

    data class SearchResponse(
        val count: Int,
        val definition: SearchEntry?,
        val searchFacets: SearchFacets,
        val entries: Array<SearchEntry>,
    )
}
