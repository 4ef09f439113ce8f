/*
 * Builds a JSON search request for learning modules from a search term, three groups of facet
 * filters and a paging window, and posts it to the delivery server with the stored institution id
 * as a query parameter. buildFacets reduces each facet list to the values of its checked entries.
 * buildRequestBody wraps those with ascending pagination and serializes the result with Gson.
 * query reads the chosen institution from encrypted preferences, sends the request, and hands the
 * result or error to the caller's callbacks.
 */
package com.quateza.thieme.viamedici.services.http

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.VolleyError
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.database.SearchFacet
import com.quateza.thieme.viamedici.interfaces.http.OnlineSearch
import com.quateza.thieme.viamedici.interfaces.http.Pagination
import com.quateza.thieme.viamedici.interfaces.http.PaginationDirection
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson

class SearchOnlineHttpService
{
	companion object
	{
		const val TAG = "SearchOnlineHttpService"

		// An empty list yields null, but a non-empty list with nothing checked yields an empty
		// array. For example, entries a (checked) and b (unchecked) give ["a"]. With Gson's
		// default settings a null field is left out of the JSON, unlike an empty array.
		private fun buildFacets(searchFacets: ArrayList<SearchFacet>): Array<String>? = if (searchFacets.isEmpty()) null else searchFacets.fold(arrayOf()) { acc, it -> if (it.checked) acc + it.value else acc }

		private fun buildRequestBody(searchTerm: String?, areaFacets: ArrayList<SearchFacet>, subjectFacets: ArrayList<SearchFacet>, systemFacets: ArrayList<SearchFacet>, start: Int, numberOfItems: Int, ): String
		{
			val facets = OnlineSearch.Facets(buildFacets(areaFacets), buildFacets(subjectFacets), buildFacets(systemFacets))
			// The zero-based start becomes one-based bounds. For example, start 0 with 10 items
			// gives 1 and 10, and start 10 gives 11 and 20.
			val requestBody = OnlineSearch.RequestBody(PaginationDirection.ASC, Pagination(start + 1, start + numberOfItems), facets, searchTerm)
			return Gson().toJson(requestBody)
		}

		fun query(searchString: String?, areaFacets: ArrayList<SearchFacet>, subjectFacets: ArrayList<SearchFacet>, systemFacets: ArrayList<SearchFacet>, start: Int, numberOfItems: Int, context: Context, onSuccess: (String) -> Unit, onError: ((VolleyError) -> Unit)? = null, showErrorMessage: Boolean = true, )
		{
			val requestBody = buildRequestBody(searchString, areaFacets, subjectFacets, systemFacets, start, numberOfItems)
			val encryptedSharedPreferences = Utils.getEncryptedSharedPreferences(context)
			val syncResponse = Gson().fromJson<Sync.Response>(encryptedSharedPreferences.getString(context.getString(R.string.pref_sync_data), ""), Sync.Response::class.java)
			// The "{}" default lets parsing succeed when no institution was ever chosen; the id is
			// then whatever an empty object holds.
			val universityId = Gson().fromJson<Sync.InstitutionWithNavigation>(encryptedSharedPreferences.getString(context.getString(R.string.pref_university), "{}"), Sync.InstitutionWithNavigation::class.java).id
			// Both callbacks assert their argument is non-null before passing it on, so a null
			// response or error would throw inside the callback.
			HttpService().ajax(Request.Method.POST, context, Utils.getEnvironmentSpecificAssetId(context, "url_delivery") + "/data/app/search/learningModules?currentInstitutionId=" + universityId, null, requestBody.toByteArray(), { onSuccess(it!!) }, { onError?.invoke(it!!) }, showErrorMessage)
			Log.d(TAG, requestBody)
		}
	}
}
