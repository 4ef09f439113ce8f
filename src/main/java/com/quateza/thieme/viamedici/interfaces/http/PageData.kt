/*
 * Holds one page's content as five arrays of ContentItem trees, plus a replaceable array of
 * definitions that carry their own title and content trees.
 */
package com.quateza.thieme.viamedici.interfaces.http

data class PageData(
    val preview: Array<ContentItem>,
    val module: Array<ContentItem>,
    val content: Array<ContentItem>,
    val imppCompact: Array<ContentItem>,
    val crashCourse: Array<ContentItem>,
    var definitions: Array<Definition>,
    ) {
    data class Definition(
        val definitionLinkIds: Array<String>,
        val assetId: String,
        val idref: String,
        val primaryNavigationEntryId: String,
        val definitionKey: String,
        val silent: Boolean,
        val title: Array<ContentItem>,
        val content: Array<ContentItem>,
        )
    /**
     * Nests through children, which may be null as well as empty, and props is untyped.
     */
    data class ContentItem(
        val key: String,
        val value: String?,
        val props: Any?,
        val children: Array<ContentItem>?,
        )
}
