/*
 * Defines one analytics event record and a batch wrapper holding a list of them.
 */
package com.quateza.thieme.viamedici.interfaces.http

// dto class
class AnalyticsData {
    /**
     * Only moduleAssetId and moduleSlug may be null; every other field is required.
     */
    data class Request(
        val actionType: String,
        val event: String,
        val statuscode: String,
        val subjectType: String,
        val timestamp: String,
        val moduleAssetId: String?,
        val moduleSlug: String?,
    )

    data class BatchRequest(
        val requests: ArrayList<Request>
    )
}
