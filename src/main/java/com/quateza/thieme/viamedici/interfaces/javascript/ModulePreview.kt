/*
 * Only assetId is passed in; the other properties are set after construction and default to false
 * or an empty list.
 */
package com.quateza.thieme.viamedici.interfaces.javascript

import com.quateza.thieme.viamedici.interfaces.database.Chip
import com.quateza.thieme.viamedici.interfaces.http.PageData

import java.util.ArrayList

/**
 * equals, hashCode and copy use only assetId, not the body properties.
 */
data class ModulePreview(var assetId: String) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; linkId does
     * the same.
     */
    lateinit var title: Array<PageData.ContentItem>
    var isLicensed: Boolean = false
    lateinit var linkId: String
    var isPreview: Boolean = false
    var isPartOf: ArrayList<Chip> = ArrayList<Chip>()
    var onTodoList: Boolean = false
}
