/*
 * Pairs each sort direction with its lowercase string, asc or desc.
 */
package com.quateza.thieme.viamedici.interfaces.http

enum class PaginationDirection (val direction: String){
    ASC("asc"),
    DESC("desc"),
}
