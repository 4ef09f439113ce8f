/*
 * Binds a list of NavigationEntry records to list rows, giving each row a title, badges, a
 * four-star rating, a due date, a study progress bar and a "new" label. getView fills each row
 * from getItem and stores the row's inner LinearLayout by position. isEnabled later reads that map
 * to dim rows that have links while the device is offline and to set their focusability. The
 * navigationType and extendedFilter strings given at construction decide which badges and which
 * title field a row uses.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import com.quateza.thieme.viamedici.utils.Utils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Every visibility and color is set on both branches in getView, because a recycled convertView
 * still carries the state of the row it showed before.
 */
class ModuleNavigationAdapter(
    private val context: Context,
    private val resourceLayout: Int,
    private val items: ArrayList<NavigationEntry>,
    private val parentId: Int? = null,
    private val navigationType: String? = null,
    private val extendedFilter: String? = null
) :
    BaseAdapter() {

    companion object {
        const val TAG = "ModuleArrayAdapter"
    }

    // Storing the list item of every position, for changing the focusable attribute
    private var linearLayoutListItems = HashMap<Int, LinearLayout?>()

    /**
     * Reuses the recycled view when the list passes one and inflates resourceLayout otherwise.
     */
    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        val convertView: View = _convertView ?: LayoutInflater.from(context).inflate(resourceLayout, null)
        // With no entry for this position the view is returned as it is, without being filled.
        val moduleData = getItem(position) ?: return convertView
        val externalListTypes = arrayOf("caseStudy", "visualDiagnosis")
        // True only for the case-study and visual-diagnosis lists, which also decide the diagnosis
        // title below.
        val isCognitaExternalList = externalListTypes.contains(navigationType)

        // Kept so isEnabled can change this row's alpha and focus; the stored value is null if the
        // layout lacks that id.
        linearLayoutListItems[position] = convertView.findViewById<LinearLayout>(R.id.linearLayoutListItem)

        // Text view title
        val moduleTitle = if (
            moduleData.diagnosisTitle != null
            && isCognitaExternalList
            && extendedFilter == "diagnosis"
            && parentId == null) {
            // The diagnosis title is used only at the top level of an external list filtered by
            // "diagnosis"; everywhere else the module title wins, then the navigation title, then
            // an empty string.
            moduleData.diagnosisTitle
        } else {
            moduleData.moduleTitle ?: moduleData.navigationTitle ?: ""
        }
        // The suffix appears only for a positive count: a module titled "Herz" with moduleCount 12
        // reads "Herz (12)", and with 0 just "Herz".
        val count = if(moduleData.moduleCount > 0) " (${moduleData.moduleCount})" else ""
        val title = "$moduleTitle$count"
        val textView = convertView.findViewById<TextView>(R.id.textViewTitle)
        // The title is parsed as HTML, so tags in stored titles are rendered rather than shown as
        // text.
        textView.text = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT)

        // Card view abbr
        val cardView = convertView.findViewById<CardView>(R.id.cardViewAbbr)
        val abbreviation = moduleData.abbreviation
        if (abbreviation != null) {
            cardView.visibility = View.VISIBLE
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            cardView.setCardBackgroundColor(Color.parseColor(Utils.getAbbrColor(moduleData.abbreviation)))
        } else {
            cardView.visibility = View.GONE
        }

        // Visual-diagnosis and case-study lists show only their leaf badge; every other type shows
        // the clinic, link, eRef, rating and date details instead.
        if( navigationType == "visualDiagnosis") {
            // Text view Visual Diagnosis
            val textViewVisualDiagnosis = convertView.findViewById<TextView>(R.id.textViewVisualDiagnosis)
            textViewVisualDiagnosis.visibility = if (moduleData.leaf) View.VISIBLE else View.GONE
        } else if( navigationType == "caseStudy") {
            // Text view Case study
            val textViewCaseStudy = convertView.findViewById<TextView>(R.id.textViewCaseStudy)
            textViewCaseStudy.visibility = if (moduleData.leaf) View.VISIBLE else View.GONE
        } else {
            // Text view Klinik
            val textViewClinic = convertView.findViewById<TextView>(R.id.textViewClinic)
            // moduleArea turns on at most one of the two area badges, "clinic" or "pre_clinic";
            // any other value hides both.
            textViewClinic.visibility = if (moduleData.moduleArea == "clinic") View.VISIBLE else View.GONE

            // Text view Prae Klinik
            val textViewPreClinic = convertView.findViewById<TextView>(R.id.textViewPreClinic)
            textViewPreClinic.visibility = if (moduleData.moduleArea == "pre_clinic") View.VISIBLE else View.GONE

            // Image view has link
            val imageView = convertView.findViewById<ImageView>(R.id.imageViewLink)
            imageView.visibility =
                if ( moduleData.moduleLink?.isNotEmpty() == true || moduleData.navigationLink?.isNotEmpty() == true ) View.VISIBLE else View.GONE

            // Image view ERef book module
            val imageViewERefBookModule = convertView.findViewById<ImageView>(R.id.imageErefBookModule)
            imageViewERefBookModule.visibility = if (moduleData.moduleLeafType == "erefModule") View.VISIBLE else View.GONE

            // Module impp
            val linearLayoutImppAndDate = convertView.findViewById<LinearLayout>(R.id.linearLayoutImppAndDate)
            // The rating-and-date row starts hidden and is shown again by the rating block or the
            // date block, so it stays gone only when an entry has neither.
            linearLayoutImppAndDate.visibility = View.GONE
            // The module rating takes precedence over the navigation rating.
            val imppValue = moduleData.moduleImpp ?: moduleData.navigationImpp
            if( imppValue != null ) {
                // Get the four stars
                val star1: View = convertView.findViewById(R.id.viewStar1)
                val star2: View = convertView.findViewById(R.id.viewStar2)
                val star3: View = convertView.findViewById(R.id.viewStar3)
                val star4: View = convertView.findViewById(R.id.viewStar4)

                // First all grey
                star1.setBackgroundColor(context.getColor(R.color.colorLightGrey1))
                // All four stars are reset to grey first so colors left from a recycled row's
                // higher rating do not remain.
                star2.setBackgroundColor(context.getColor(R.color.colorLightGrey1))
                star3.setBackgroundColor(context.getColor(R.color.colorLightGrey1))
                star4.setBackgroundColor(context.getColor(R.color.colorLightGrey1))

                // Fill background colors of stars
                if (imppValue > 0) star1.setBackgroundColor(context.getColor(R.color.colorPrimary))
                // Stars fill from the left: a rating of 3 colors stars one to three and leaves the
                // fourth grey, 0 leaves all grey but still shows the row, and anything above 4
                // fills all four.
                if (imppValue > 1) star2.setBackgroundColor(context.getColor(R.color.colorPrimary))
                if (imppValue > 2) star3.setBackgroundColor(context.getColor(R.color.colorPrimary))
                if (imppValue > 3) star4.setBackgroundColor(context.getColor(R.color.colorPrimary))

                // Show impp
                linearLayoutImppAndDate.visibility = View.VISIBLE
            }

            // Module date
            val textViewDate: TextView = convertView.findViewById(R.id.textViewDate)
            if (moduleData.todoTimestamp != null) {
                // Timestamps must match this pattern without a zone; parse throws a ParseException
                // for any other form.
                val isoDateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale(context.getString(R.string.text_local_language)))
                // The output pattern and its locale both come from string resources, so the shown
                // date follows the app's localized resources rather than the device locale.
                val dateFormat = SimpleDateFormat(context.getString(R.string.text_local_date_format), Locale(context.getString(R.string.text_local_language)))
                val formattedDate: String = dateFormat.format(isoDateTimeFormat.parse(moduleData.todoTimestamp!!)!!)
                textViewDate.text = formattedDate

                // Show date
                linearLayoutImppAndDate.visibility = View.VISIBLE
            } else {
                // Cleared so a recycled view does not keep another entry's date.
                textViewDate.text = ""
            }
        }

        // Get module study progress
        val frameLayoutProgressBar: FrameLayout = convertView.findViewById(R.id.frameLayoutProgressBar)
        val progressBar: ProgressBar = convertView.findViewById(R.id.progressBar)
        // Use delivered module progress
        val moduleStudyProgress = if (moduleData.moduleStudyProgress > 0) moduleData.moduleStudyProgress else ( if (moduleData.navigationStudyProgress > 0) moduleData.navigationStudyProgress else 0 )
        if (moduleStudyProgress > 0) {
            frameLayoutProgressBar.visibility = View.VISIBLE
            progressBar.setProgress(moduleStudyProgress)
        } else {
            frameLayoutProgressBar.visibility = View.GONE
        }

        // Text view new
        val textViewNew = convertView.findViewById<TextView>(R.id.textViewNew)
        textViewNew.visibility = if (moduleData.isNew) View.VISIBLE else View.GONE

        return convertView
    }

    override fun getItem(position: Int): NavigationEntry? {
        // Returns null for an empty list, which makes getView leave the row unfilled.
        return if (items.size == 0 || items.size < position ) {
            null
        } else items[position]
    }

    override fun getItemId(position: Int): Long {
        // The entry's id serves as the row id.
        return items[position].id.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    // Make lines not clickable
    override fun isEnabled(position: Int): Boolean {
        val item = items[position]
        // Null until getView has stored a layout for this position.
        val oneListItem = linearLayoutListItems[position]
        // Offline, rows whose entry carries a module or navigation link are drawn at half opacity;
        // online, every stored row is fully opaque. Only rows that getView has already bound are
        // affected, since the map gives null otherwise.
        if( !Utils.isOnline(context) ) {
            val showOnlyInOnline: Boolean = item.moduleLink?.isNotEmpty() == true || item.navigationLink?.isNotEmpty() == true
            if( showOnlyInOnline ) {
                oneListItem?.alpha = 0.5f
            } else {
                oneListItem?.alpha = 1.0f
            }
        }
        else {
            oneListItem?.alpha = 1.0f
        }
        // Leaves and nodes with children become non-focusable and other rows focusable. The
        // enabled result itself is left to BaseAdapter, which reports every row as enabled.
        oneListItem?.isFocusable = !(item.leaf || item.nodeHasChildren)
        return super.isEnabled(position)
    }

}
