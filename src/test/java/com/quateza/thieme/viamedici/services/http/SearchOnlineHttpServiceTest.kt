/*
 * Checks online search paging against the stub server. After login and a university choice, one
 * page of four hits is compared with two consecutive pages of two. The two pages must list the
 * same asset ids in the same order, while count reports the total rather than the page size.
 */
package com.quateza.thieme.viamedici.services.http

import com.google.gson.Gson
import com.quateza.thieme.viamedici.AppTestRunner
import com.quateza.thieme.viamedici.chooseUniversity
import com.quateza.thieme.viamedici.interfaces.http.OnlineSearch
import com.quateza.thieme.viamedici.login
import com.quateza.thieme.viamedici.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class SearchOnlineHttpServiceTest {

    private fun page(start: Int, numberOfItems: Int): OnlineSearch.SearchResponse {
        var body: String? = null
        // The three empty lists leave every filter unset, and the response body arrives through
        // the callback.
        SearchOnlineHttpService.query("herz", arrayListOf(), arrayListOf(), arrayListOf(), start, numberOfItems, RuntimeEnvironment.getApplication(), { body = it })
        waitUntil { body != null }
        return Gson().fromJson(body, OnlineSearch.SearchResponse::class.java)
    }

    /** SearchFragment loads the next page on scroll from start += numberOfItems and stops once start + numberOfItems >= count. */
    @Test
    fun pagesFollowOneAnotherAndCountIsTheTotal() {
        login()
        chooseUniversity()
        val all = page(0, 4).entries.map { it.assetId }
        val first = page(0, 2)
        assertEquals(4, all.size)
        assertEquals(4, first.count)
        // Example: start 0 with 2 items, followed by start 2 with 2 items, must equal start 0 with
        // 4 items.
        assertEquals(all, (first.entries + page(2, 2).entries).map { it.assetId })
    }
}
