/*
 * Binds a list of NavigationEntry objects to rows inflated from the given layout, so that the
 * study planner list can show them. For each row, getView fills in the title, the abbreviation
 * colour, the clinic or pre-clinic label, the IMPP stars, the due date and the progress bar. It
 * also records the row's LinearLayout under its position. isEnabled reads that record to dim rows
 * that have a link while the device is offline. For this reason, dimming only takes effect for
 * positions that getView has already bound.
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
import com.quateza.thieme.viamedici.utils.Constants
import com.quateza.thieme.viamedici.utils.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StudyPlannerArrayAdapter(
    private val context: Context,
    private val resourceLayout: Int,
    private val items: ArrayList<NavigationEntry>
) : BaseAdapter() {
    /**
     * Filled by getView with the row last bound to each position; isEnabled reads it by
     * position.
     */
    private var linearLayoutListItems: HashMap<Int, LinearLayout>
    init {
        linearLayoutListItems = HashMap()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
                // Recycled rows keep the visibilities and colours of the entry they showed before,
                // so every branch below sets each view explicitly, in both directions.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(resourceLayout, null)
                }
                // The row is recorded before the null check on the item, so isEnabled can still
                // adjust its alpha even when getItem returns null.
                linearLayoutListItems[position] = convertView.findViewById(R.id.linearLayoutListItem)
                val item = getItem(position) ?: return convertView
        // The module title wins over the navigation title, and the count is only appended when it
        // is positive. For example, moduleTitle "Herz" with moduleCount 3 gives "Herz (3)". With
        // no title and a count of 0, the result is an empty string.
        val title = ((if (item.moduleTitle != null) item.moduleTitle else if (item.navigationTitle != null) item.navigationTitle else "")
                + if (item.moduleCount > 0) " (" + item.moduleCount + ")" else "")
        val cardViewAbbr = convertView.findViewById<CardView>(R.id.cardViewAbbr)
        if (item.abbreviation != null) {
            cardViewAbbr.visibility = View.VISIBLE
            cardViewAbbr.setCardBackgroundColor(Color.parseColor(Utils.getAbbrColor(item.abbreviation)))
        } else {
            cardViewAbbr.visibility = View.GONE
        }
        val textViewTitle = convertView.findViewById<TextView>(R.id.textViewTitle)
        // The title is parsed as HTML, so any markup it contains is rendered rather than shown as
        // text.
        textViewTitle.text = Html.fromHtml(title,  Html.FROM_HTML_MODE_COMPACT)
        // Only entries that are locked for rehearsal and have no children are greyed out; locked
        // parent nodes stay black.
        if (item.rehearsalLocked && !item.nodeHasChildren) {
            textViewTitle.setTextColor(context.getColor(R.color.colorGrey))
        } else {
            textViewTitle.setTextColor(context.getColor(android.R.color.black))
        }
        val textViewClinic = convertView.findViewById<TextView>(R.id.textViewClinic)
        // moduleArea is compared with the strings in Constants.Area, so each row shows one label
        // or neither.
        textViewClinic.visibility = if (item.moduleArea == Constants.Area.clinic) View.VISIBLE else View.GONE
        val textViewPreClinic = convertView.findViewById<TextView>(R.id.textViewPreClinic)
        textViewPreClinic.visibility = if (item.moduleArea == Constants.Area.preClinic) View.VISIBLE else View.GONE

        // set to invisible first
        val linearLayoutImppAndDate = convertView.findViewById<LinearLayout>(R.id.linearLayoutImppAndDate)
        // The container starts hidden and is only reopened by an IMPP value or a date. Non-leaf
        // rows therefore never show it.
        linearLayoutImppAndDate.visibility = View.GONE
        if (item.leaf == true) {
            val icKeyboardArrowRight = convertView.findViewById<ImageView>(R.id.icKeyboardArrowRight)
            icKeyboardArrowRight.visibility = View.GONE

            // IMPP
            val impp = if (item.moduleImpp == null) item.navigationImpp else item.moduleImpp
            impp?.let {
                val viewStar1 = convertView.findViewById<View>(R.id.viewStar1)
                val viewStar2 = convertView.findViewById<View>(R.id.viewStar2)
                val viewStar3 = convertView.findViewById<View>(R.id.viewStar3)
                val viewStar4 = convertView.findViewById<View>(R.id.viewStar4)
                // All four stars are reset to light grey first, so a recycled row does not keep
                // the highlights from its previous entry.
                viewStar1.setBackgroundColor(context.getColor(R.color.colorLightGrey1))
                viewStar2.setBackgroundColor(context.getColor(R.color.colorLightGrey1))
                viewStar3.setBackgroundColor(context.getColor(R.color.colorLightGrey1))
                viewStar4.setBackgroundColor(context.getColor(R.color.colorLightGrey1))
                // The first stars up to the IMPP value are coloured. For example, an IMPP of 2
                // colours stars one and two, and values of 4 or more colour all four. A value of 0
                // colours none, but the container is still made visible.
                if (it > 0) viewStar1.setBackgroundColor(context.getColor(R.color.colorPrimary))
                if (it > 1) viewStar2.setBackgroundColor(context.getColor(R.color.colorPrimary))
                if (it > 2) viewStar3.setBackgroundColor(context.getColor(R.color.colorPrimary))
                if (it > 3) viewStar4.setBackgroundColor(context.getColor(R.color.colorPrimary))
                linearLayoutImppAndDate.visibility = View.VISIBLE
            }

            // Date
            val textViewDate = convertView.findViewById<TextView>(R.id.textViewDate)
            if (item.todoTimestamp != null) {
                // The timestamp is parsed with Constants.isoDateFormat and reformatted with the
                // date pattern and language taken from string resources.
                val sdf: SimpleDateFormat? = SimpleDateFormat(Constants.isoDateFormat, Locale(context.getString(R.string.text_local_language)))
                val sdfNew: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.text_local_date_format), Locale(context.getString(R.string.text_local_language)))
                val date: Date? = sdf?.parse(item.todoTimestamp!!)
                textViewDate.text = sdfNew.format(date!!)
                // keep imppAndDate  visible
                linearLayoutImppAndDate.visibility = View.VISIBLE
            } else textViewDate.text = ""
        } else {
            val imageViewIcKeyboardArrowRight = convertView.findViewById<ImageView>(R.id.icKeyboardArrowRight)
            imageViewIcKeyboardArrowRight.visibility = View.VISIBLE
        }

        // progress
        val scoreProgressBarFrame = convertView.findViewById<FrameLayout>(R.id.frameLayoutProgressBar)
        val progressBar = convertView.findViewById<ProgressBar>(R.id.progressBar)
        // Module progress wins when it is positive. For example, module 0 and navigation 40 gives
        // 40. When neither is positive, the whole progress frame is hidden.
        val progress = if (item.moduleStudyProgress > 0) item.moduleStudyProgress else if (item.navigationStudyProgress > 0) item.navigationStudyProgress else 0
        if (progress > 0) {
            scoreProgressBarFrame.visibility = View.VISIBLE
            progressBar.progress = progress
        } else {
            scoreProgressBarFrame.visibility = View.GONE
        }
        return convertView
    }

    override fun getItem(position: Int): NavigationEntry? {
        // Returns null when the list is empty. Otherwise it indexes the list directly.
        return if (0 != items.size && items.size >= position) items[position] else null
    }
    override fun getItemId(position: Int): Long {
        // The row id is the entry's own id, converted to Long.
        return items[position].id.toLong()
    }
    override fun getCount(): Int {
        return items.size
    }

    /**
     * Also sets the row alpha as a side effect: 0.5 while offline for entries with a module or
     * navigation link, else 1. The alpha stays untouched when no row is recorded for the
     * position.
     */
    override fun isEnabled(position: Int): Boolean {
        val item = items[position]
        val linearLayoutListItem = linearLayoutListItems[position]

        // dim element if offline and it has a link
        if (!Utils.isOnline(context)
            && (!item.moduleLink.isNullOrEmpty() || !item.navigationLink.isNullOrEmpty())
        ) {
            // The alpha is set on every call, which restores full opacity once the device is back
            // online.
            linearLayoutListItem?.alpha = 0.5f
        } else {
            linearLayoutListItem?.alpha = 1f
        }

        // Whether the row can be clicked comes from the BaseAdapter default; the dimming above
        // does not change it.
        return super.isEnabled(position)
    }

    companion object {
        const val TAG = "StudyPlanArrayAdapter"
    }
}
