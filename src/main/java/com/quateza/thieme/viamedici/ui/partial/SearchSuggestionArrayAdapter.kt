/*
 * Serves the given list as adapter data, with the position as item id. It fills each row's
 * textView with the item parsed as HTML in compact mode.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.quateza.thieme.viamedici.databinding.ListItemSearchSuggestionBinding

/**
 * Renders the search suggestions under the search field. Each item is HTML with the matched part
 * in bold tags.
 */
class SearchSuggestionArrayAdapter(
    private val context: Context,
    private val resourceLayout: Int,
    private val items: ArrayList<String>
) : BaseAdapter() {

    companion object {
        const val TAG = "SearchSuggestionArrayAdapter"
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled row. Otherwise it inflates resourceLayout without attaching it,
        // because the list attaches rows itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(resourceLayout, parent, false)

        // getItem returns null for a position at or past the end, for example position 3 with 3
        // items. The row is then returned unfilled.
        val suggestion = getItem(position) ?: return view

        ListItemSearchSuggestionBinding.bind(view).textView.text = Html.fromHtml(suggestion, Html.FROM_HTML_MODE_COMPACT)

        return view
    }

    override fun getItem(position: Int): String? {
        return if (items.size <= position) null else items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }
}
