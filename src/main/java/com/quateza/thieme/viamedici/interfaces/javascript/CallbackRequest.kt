/*
 * Five nullable fields, so a caller may leave any of them out.
 */
package com.quateza.thieme.viamedici.interfaces.javascript

data class CallbackRequest(
    val assetId: String?,
    val id: String?,
    val target: String?,
    val type: String?,
    val onTodoList: Boolean?
)
