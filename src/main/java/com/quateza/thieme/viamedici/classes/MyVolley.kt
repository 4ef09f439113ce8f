/*
 * Lazily builds one Volley request queue on the application context and shares it through a
 * double-checked singleton.
 */
package com.quateza.thieme.viamedici.classes

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class MyVolley private constructor(context: Context) {
    companion object {
        @Volatile
        private var instance: MyVolley? = null

        /**
         * The second null check inside the lock stops two threads from both creating an instance.
         */
        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: MyVolley(context).also { instance = it }
            }
    }

    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context.applicationContext)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }
}
