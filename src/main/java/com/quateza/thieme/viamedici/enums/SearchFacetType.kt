package com.quateza.thieme.viamedici.enums

/**
 * Defines the type of facet to be queried
 */
enum class SearchFacetType {
    /**
     * These constants carry no string value, so name is their only text form.
     */
    Area,
    Subject,
    System
}
