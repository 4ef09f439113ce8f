/*
 * Feeds search results into list rows, each row showing either a definition rendered in a WebView
 * or a text result with the search terms in bold. getView reuses or inflates the row, hides all
 * three row containers, then shows the one that matches the result type. Text results pass each
 * shown string through highlightText, which adds bold tags that Html.fromHtml then turns into
 * styled text. For the body, getView first cuts a preview window around a match so the row shows
 * text near the hit.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.MyWebViewClient
import com.quateza.thieme.viamedici.interfaces.database.SearchResult

/**
 * searchString is split on spaces into terms; when it is null or empty, highlightText returns the
 * text with no bold added.
 */
class SearchResultArrayAdapter(private val context: Context, private val resourceLayout: Int, private val items: ArrayList<SearchResult>, private val searchString: String?) : BaseAdapter() {
    companion object {
        const val TAG = "SearchResultArrayAdapter"
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resourceLayout, null)


        // A position past the end gives a null item, and the row is returned as inflated or
        // recycled, without filling it in.
        val searchResult = getItem(position) ?: return view

        val webViewDefinition = view.findViewById<WebView>(R.id.webViewDefinition)

        val linearLayoutDefinition = view.findViewById<LinearLayout>(R.id.linearLayoutDefinition)
        // All containers are hidden before one is shown, because a recycled row may still show the
        // layout of the item it held before.
        linearLayoutDefinition.visibility = View.GONE

        webViewDefinition.visibility = View.GONE

        val linearLayoutSearchResult = view.findViewById<LinearLayout>(R.id.linearLayoutSearchResult)
        linearLayoutSearchResult.visibility = View.GONE

        val isDefinition = searchResult.type == "definition"

        if (isDefinition) {
            webViewDefinition.visibility = View.VISIBLE
            webViewDefinition.settings.javaScriptEnabled = true
            webViewDefinition.settings.allowUniversalAccessFromFileURLs = false
            webViewDefinition.webViewClient = MyWebViewClient(webViewDefinition.context) {
                // Gson encodes each value as a JSON string literal, so quotes or line breaks in
                // the title or body stay inside the script argument; a null value becomes null.
                webViewDefinition.evaluateJavascript("setTitle(" + Gson().toJson(searchResult.moduleTitle) + ")", null)
                webViewDefinition.evaluateJavascript("setContent(" + Gson().toJson(searchResult.sectionBody) + ")", null)
            }
            webViewDefinition.loadUrl(webViewDefinition.context.getString(R.string.url_assets) + "/definitions.html")
        } else {
            linearLayoutSearchResult.visibility = View.VISIBLE
            val textViewHeadline = view.findViewById<TextView>(R.id.textViewHeadline)
            textViewHeadline.text = Html.fromHtml(highlightText(searchResult.moduleTitle, searchString), Html.FROM_HTML_MODE_COMPACT)

            if (searchResult.breadcrumb != null) {
                val breadcrumb = view.findViewById<TextView>(R.id.textViewBreadcrumb)
                breadcrumb.text = Html.fromHtml(highlightText(searchResult.breadcrumb, searchString), Html.FROM_HTML_MODE_COMPACT)
            } else {
                view.findViewById<TextView>(R.id.textViewBreadcrumb).text = ""
            }

            val sectionTitle = view.findViewById<TextView>(R.id.textViewSectionTitle)

            if (searchResult.sectionTitle.isNullOrEmpty()) {
                sectionTitle.visibility = View.GONE
            } else {
                sectionTitle.text = Html.fromHtml(highlightText(searchResult.sectionTitle, searchString), Html.FROM_HTML_MODE_COMPACT)
                sectionTitle.visibility = View.VISIBLE
            }

            // The literal "..." marks a missing body and is shown as it is, without cutting a
            // preview.
            var sectionBody = searchResult.sectionBody ?: "..."

            if (sectionBody != "...") {
                var firstSearchTermIndex = -1
                for (searchStr in searchString!!.split(" ")) {
                    val searchTermIndex = sectionBody.indexOf(searchStr, 0, true)

                    if (firstSearchTermIndex == -1 || searchTermIndex < firstSearchTermIndex) {
                        firstSearchTermIndex = searchTermIndex
                    }
                }
                // Example: a match at index 150 gives previewStart 50, and the preview begins just
                // after the first space at or after 50; if no space follows, indexOf gives -1 and
                // the start becomes 0.
                val previewStart = firstSearchTermIndex - 100
                // Start the preview at the beginning of a word, or at the start of the text
                var previewStartOfWord = if (previewStart < 0) 0 else sectionBody.indexOf(" ", previewStart, true) + 1
                if (previewStartOfWord < 0)
                    previewStartOfWord = 0

                // The end lies 200 characters past the match plus the length of the whole search
                // string, capped at the body length; e.g. match 150, search "heart" (5), body 1000
                // gives 355.
                val previewEnd = kotlin.math.min(firstSearchTermIndex + searchString.length + 200, sectionBody.length)

                sectionBody = sectionBody.substring(previewStartOfWord, previewEnd)
            }

            val textViewPreview = view.findViewById<TextView>(R.id.textViewPreview)
            textViewPreview.text = Html.fromHtml(highlightText(sectionBody, searchString), Html.FROM_HTML_MODE_COMPACT)
        }

        return view
    }

    override fun getItem(position: Int): SearchResult? {
        // Returns null instead of throwing when the position is outside the list, which getView
        // checks for.
        if (items.size == 0 || items.size <= position)
            return null

        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    private fun highlightText(str: String?, search: String?): String {
        // Wraps the first match of each search term in bold tags
        var highlightedString = str ?: ""

        // Null text has become an empty string above and comes back as empty.
        if (highlightedString.isEmpty()) {
            return highlightedString
        }

        var start: Int
        var end: Int

        if (search.isNullOrEmpty()) {
            return highlightedString
        }

        // Each term is searched, ignoring case, in the string as already changed by earlier terms;
        // e.g. "Heart rate" with search "heart rate" gives "<b>Heart</b> <b>rate</b>".
        for (searchStr in search.split(" ")) {
            start = highlightedString.indexOf(searchStr, 0, true)
            end = start + searchStr.length

            if (start >= 0) {
                highlightedString = highlightedString.substring(0, start) + "<b>" + highlightedString.substring(start, end) + "</b>" + highlightedString.substring(end, highlightedString.length)
            }
        }

        return highlightedString
    }
}
