/*
 * Groups data classes holding offline package payloads: a package date, a delta report with size,
 * update flags and a job id, and job creation and status replies.
 */
package com.quateza.thieme.viamedici.interfaces.http

class OfflinePackages {

    data class Json(
        val offlinePackageDate: String
    )

    class Delta {

        class Generate {
            data class Response(
                val jobId: String
            )
        }

        data class Response(
            val size: Long,
            val completeDataUpdate: Boolean,
            val oldPackageIsReady: Boolean,
            val useOldPackage: Boolean,
            val jobId: String
        )

        class Job {

            /**
             * Generated equals and hashCode compare messages by array reference, not by contents.
             */
            data class Response(
                val jobId: String,
                val status: String,
                val date: String,
                val messages: Array<Any>
            )
        }
    }
}
