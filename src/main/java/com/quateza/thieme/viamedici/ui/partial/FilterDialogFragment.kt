/*
 * Shows a dialog of three groups of search facets (area, subject, system), each drawn as a list of
 * check boxes under a header row that expands or collapses it. Facet lists come in through the
 * constructor for the first draw, then through the three public setters as new results arrive.
 * Each setter carries checked flags over to the new list by facet value, stores it, hides that
 * group's spinner and rebuilds the check boxes. Ticking a box sets the flag on the stored facet,
 * asks the search fragment to filter again, and shows the spinners of the other two groups until
 * their setters are called again.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.enums.SearchFacetType
import com.quateza.thieme.viamedici.interfaces.database.SearchFacet
import com.quateza.thieme.viamedici.ui.fragments.SearchFragment

class FilterDialogFragment(
    private val searchFragment: SearchFragment?,
    private val areaFacetsInput: ArrayList<SearchFacet>,
    private val subjectFacetsInput: ArrayList<SearchFacet>,
    private val systemFacetsInput: ArrayList<SearchFacet>) : DialogFragment() {
    // For the framework's re-creation, which has no search to filter; onCreate closes that copy.
    constructor() : this(null, arrayListOf(), arrayListOf(), arrayListOf())

    /**
     * View references stay null until onCreateView runs, so every later use goes through safe
     * calls and a setter called before then only stores its list.
     */
    private var progressBarAreaFacets: ProgressBar? = null
    private var progressBarSubjectFacets: ProgressBar? = null
    private var progressBarSystemFacets: ProgressBar? = null
    private var linearLayoutFilterArea: LinearLayout? = null
    private var linearLayoutFilterSubject: LinearLayout? = null
    private var linearLayoutFilterSystem: LinearLayout? = null
    private var linearLayoutArea: LinearLayout? = null
    private var linearLayoutSubject: LinearLayout? = null
    private var linearLayoutSystem: LinearLayout? = null
    private var imageViewArea: ImageView? = null
    private var imageViewSubject: ImageView? = null
    private var imageViewSystem: ImageView? = null
    private var toolbar: Toolbar? = null
    /**
     * Current facets per group; they hold the same SearchFacet instances the setters receive, so
     * check box clicks write straight into them.
     */
    private val areaFacets = arrayListOf<SearchFacet>()
    private val subjectFacets = arrayListOf<SearchFacet>()
    private val systemFacets = arrayListOf<SearchFacet>()

    companion object {
        private const val TAG = "FilterDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a re-created copy has saved state, and it is closed at once.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout to use as dialog or embedded fragment
        val layout = inflater.inflate(R.layout.content_fragment_search_filter, container, false)

        // The layout must contain a toolbar, because the non-null assertion below throws
        // otherwise.
        toolbar = layout.findViewById(R.id.toolbar)
        toolbar!!.setNavigationOnClickListener {
            dismiss()
        }

        progressBarAreaFacets = layout.findViewById(R.id.progressBarAreaFacets)
        progressBarSubjectFacets = layout.findViewById(R.id.progressBarSubjectFacets)
        progressBarSystemFacets = layout.findViewById(R.id.progressBarSystemFacets)

        linearLayoutFilterArea = layout.findViewById(R.id.linearLayoutFilterArea)
        linearLayoutFilterSubject = layout.findViewById(R.id.linearLayoutFilterSubject)
        linearLayoutFilterSystem = layout.findViewById(R.id.linearLayoutFilterSystem)

        linearLayoutArea = layout.findViewById(R.id.linearLayoutArea)
        linearLayoutSubject = layout.findViewById(R.id.linearLayoutSubject)
        linearLayoutSystem = layout.findViewById(R.id.linearLayoutSystem)

        imageViewArea = layout.findViewById(R.id.imageViewArea)
        imageViewSubject = layout.findViewById(R.id.imageViewSubject)
        imageViewSystem = layout.findViewById(R.id.imageViewSystem)

        // The three header rows share one toggle pattern: a visible group is hidden and gets a
        // down arrow, and a hidden one is shown and gets an up arrow.
        linearLayoutArea?.apply {
            isClickable = true
            isFocusable = true
            isEnabled = true
        }

        linearLayoutArea?.setOnClickListener {
            if (linearLayoutFilterArea?.visibility == View.VISIBLE) {
                linearLayoutFilterArea?.visibility = View.GONE
                imageViewArea?.setImageResource(R.drawable.ic_keyboard_arrow_down_24px)
            } else {
                linearLayoutFilterArea?.visibility = View.VISIBLE
                imageViewArea?.setImageResource(R.drawable.ic_keyboard_arrow_up_24px)
            }
        }

        linearLayoutSubject?.apply {
            isClickable = true
            isFocusable = true
            isEnabled = true
        }

        linearLayoutSubject?.setOnClickListener {
            if (linearLayoutFilterSubject?.visibility == View.VISIBLE) {
                linearLayoutFilterSubject?.visibility = View.GONE
                imageViewSubject?.setImageResource(R.drawable.ic_keyboard_arrow_down_24px)
            } else {
                linearLayoutFilterSubject?.visibility = View.VISIBLE
                imageViewSubject?.setImageResource(R.drawable.ic_keyboard_arrow_up_24px)
            }
        }

        linearLayoutSystem?.apply {
            isClickable = true
            isFocusable = true
            isEnabled = true
        }

        linearLayoutSystem?.setOnClickListener {
            if (linearLayoutFilterSystem?.visibility == View.VISIBLE) {
                linearLayoutFilterSystem?.visibility = View.GONE
                imageViewSystem?.setImageResource(R.drawable.ic_keyboard_arrow_down_24px)
            } else {
                linearLayoutFilterSystem?.visibility = View.VISIBLE
                imageViewSystem?.setImageResource(R.drawable.ic_keyboard_arrow_up_24px)
            }
        }

        // An empty input list is not drawn, so that group's spinner keeps showing until its setter
        // is called.
        if (areaFacetsInput.size > 0) {
            setAreaFacets(areaFacetsInput)
        }
        if (subjectFacetsInput.size > 0) {
            setSubjectFacets(subjectFacetsInput)
        }
        if (systemFacetsInput.size > 0) {
            setSystemFacets(systemFacetsInput)
        }

        return layout
    }

    /**
     * A value checked in the old list sets checked on the first new facet with the same value. A
     * value missing from the new list is dropped. New facets that already carry checked keep it,
     * because the flag is only ever set to true here.
     */
    fun setAreaFacets(newAreaFacets: ArrayList<SearchFacet>) {
        for (oldFilter in areaFacets.filter { it.checked==true }) {
            val newFilter = newAreaFacets.find { it.value == oldFilter.value }
            newFilter?.checked = true
        }

        areaFacets.clear()
        newAreaFacets.forEach {
            areaFacets.add(it)
        }

        // The title counts the checked area facets, or all of them if none is checked. For
        // example, checked counts 12 and 5 give 17. With nothing checked, counts 12, 5 and 3 give
        // 20.
        var count = areaFacets.filter { it.checked==true }.sumBy { it.count }
        if (count==0) {
            count = areaFacets.sumBy { it.count }
        }

        progressBarAreaFacets?.visibility = View.GONE

        // Before onCreateView the container is null, so the list is only stored and gets drawn
        // when onCreateView passes the constructor inputs in.
        linearLayoutFilterArea?.let {
            setFacets(areaFacets, it, SearchFacetType.Area)
        }
        // Only the area setter updates the title, so subject or system updates leave the last area
        // total in place.
        toolbar?.title = "$count Ergebnisse"
    }

    /**
     * Same carry-over and redraw as setAreaFacets, without touching the toolbar title.
     */
    fun setSubjectFacets(newSubjectFacets: ArrayList<SearchFacet>) {
        for (oldFilter in subjectFacets.filter { it.checked==true }) {
            val newFilter = newSubjectFacets.find { it.value == oldFilter.value }
            newFilter?.checked = true
        }

        subjectFacets.clear()
        newSubjectFacets.forEach {
            subjectFacets.add(it)
        }

        progressBarSubjectFacets?.visibility = View.GONE

        linearLayoutFilterSubject?.let {
            setFacets(subjectFacets, it, SearchFacetType.Subject)
        }
    }

    /**
     * Same carry-over and redraw as setSubjectFacets, for the system group.
     */
    fun setSystemFacets(newSystemFacets: ArrayList<SearchFacet>) {
        for (oldFilter in systemFacets.filter { it.checked==true }) {
            val newFilter = newSystemFacets.find { it.value == oldFilter.value }
            newFilter?.checked = true
        }

        systemFacets.clear()
        newSystemFacets.forEach {
            systemFacets.add(it)
        }

        progressBarSystemFacets?.visibility = View.GONE

        linearLayoutFilterSystem?.let {
            setFacets(systemFacets, it, SearchFacetType.System)
        }
    }

    /**
     * Rebuilds one group's check boxes from the given list; the type decides which other spinners
     * a click shows.
     */
    private fun setFacets(
        facets: ArrayList<SearchFacet>,
        linearLayout: LinearLayout,
        type: SearchFacetType
    ) {
        // Fragment has not been attached yet. Bail out.
        if (!isAdded) {
            // Reading resources needs an attached fragment, so setters called while detached only
            // keep their data.
            return
        }

        // Prepare padding for CheckBoxes
        val verticalPadding: Float = resources.getDimension(R.dimen.checkbox_vertical_padding)
        // Clearing first keeps repeated setter calls from stacking duplicate rows.
        linearLayout.removeAllViews()
        for (searchFacet in facets) {
            //Create CheckBoxes
            val checkBox = CheckBox(context)
            // The dimension is a float, and toInt truncates it.
            checkBox.setPadding(0, verticalPadding.toInt(), 0, verticalPadding.toInt())
            //Set CheckBox text with count
            val description = resources.getString(R.string.text_content_filter_facet,
                searchFacet.label,
                searchFacet.count.toString()
            )
            //Add data to CheckBox
            checkBox.text = description
            // Check boxes start from the facet's stored flag, so the choices carried over by the
            // setters reappear after each rebuild.
            checkBox.isChecked = searchFacet.checked

            //Click handling for CheckBox
            checkBox.setOnClickListener { view ->
                searchFacet.checked = (view as CheckBox).isChecked

                // The search fragment is null only in a re-created copy, and that copy is
                // dismissed in onCreate.
                searchFragment?.filterSearch()

                //Adapt progressbar visibility for other filters
                if (type == SearchFacetType.Area) {
                    // The other groups now wait for refreshed facets, so their spinners show until
                    // the matching setters hide them again. The clicked group's spinner stays as
                    // it is.
                    progressBarSubjectFacets?.visibility = View.VISIBLE
                    progressBarSystemFacets?.visibility = View.VISIBLE
                } else if (type == SearchFacetType.Subject) {
                    progressBarAreaFacets?.visibility = View.VISIBLE
                    progressBarSystemFacets?.visibility = View.VISIBLE
                } else if (type == SearchFacetType.System) {
                    progressBarAreaFacets?.visibility = View.VISIBLE
                    progressBarSubjectFacets?.visibility = View.VISIBLE
                }
            }

            linearLayout.addView(checkBox)
        }
    }
}
