/*
 * Shows the top-level list of study categories and opens the module screen for the chosen one.
 * `onViewCreated` builds a list of `NavigationEntry`. The list starts with an optional
 * university-curriculum entry when a stored institution has an id, followed by six fixed
 * categories. It is shown through `ModuleNavigationAdapter`. A tap navigates with the entry's id
 * as "type" and its title as "parentTitle", and it also records when the university entry was
 * opened. Menu creation and item handling are delegated to the `BaseSearchActivity` taken from the
 * hosting `HomeActivity`.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.classes.BaseSearchActivity
import com.quateza.thieme.viamedici.databinding.FragmentModuleNavigationBinding
import com.quateza.thieme.viamedici.interfaces.database.NavigationEntry
import com.quateza.thieme.viamedici.interfaces.http.Sync
import com.quateza.thieme.viamedici.ui.HomeActivity
import com.quateza.thieme.viamedici.ui.partial.ModuleNavigationAdapter
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson

class RootNavigationFragment: Fragment() {

    private var _binding: FragmentModuleNavigationBinding? = null
    /**
     * Only valid between `onCreateView` and `onDestroyView`; using it outside that window throws
     * on the `!!`.
     */
    private val binding get() = _binding!!

    private var baseSearchActivity: BaseSearchActivity? = null

    companion object {
        const val TAG = "RootNavigationFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the options-menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentModuleNavigationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be freed while the fragment itself may live
        // on, for example on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The shared layout's download container and filter row are not used on this screen.
        binding.baseDownloadFragmentContainerView.visibility = View.GONE
        binding.linearLayoutFilter.visibility = View.GONE

        // The order of additions is both the display order and the index the click handler reads
        // by position.
        val navigationEntries = arrayListOf<NavigationEntry>()

        // The "{}" default parses to an object with null fields, so a missing preference yields a
        // null id and no university entry.
        val institution = Gson().fromJson(Utils.getEncryptedSharedPreferences(requireContext())
            .getString(getString(R.string.pref_university), "{}"), Sync.InstitutionWithNavigation::class.java)

        if (institution.id != null) {
            requireActivity().apply {
                Utils.getSharedPreferences(this).apply {
                    // The third argument is true only when the university is flagged new and not
                    // yet opened: new=true with opened=false gives true, but once opened is set it
                    // gives false. Both flags live in plain shared preferences, not the encrypted
                    // ones.
                    navigationEntries.add(NavigationEntry(
                        "university",
                        getString(R.string.text_my_university_curriculum, institution.name),
                        getBoolean(getString(R.string.pref_university_new), false) && !getBoolean(getString(R.string.pref_university_opened), false)
                    ))
                }
            }
        }

        navigationEntries.add(NavigationEntry(
            "subject",
            getString(R.string.text_subjects)
        ))

        navigationEntries.add(NavigationEntry(
            "system",
            getString(R.string.text_systems)
        ))

        navigationEntries.add(NavigationEntry(
            "guidingSymptom",
            getString(R.string.text_guiding_symptoms)
        ))

        navigationEntries.add(NavigationEntry(
            "caseStudy",
            getString(R.string.text_case_studies)
        ))

        navigationEntries.add(NavigationEntry(
            "visualDiagnosis",
            getString(R.string.text_visual_diagnosis)
        ))

        navigationEntries.add(NavigationEntry(
            "dentistry",
            getString(R.string.text_dentistry)
        ))


        binding.listViewNavigation.apply {
            adapter = ModuleNavigationAdapter(requireContext(), R.layout.list_item_navigation, navigationEntries)
        }

        // `position` indexes `navigationEntries` directly because the adapter was built from that
        // same list.
        binding.listViewNavigation.setOnItemClickListener { _, _, position, _ ->

            if(navigationEntries[position].navigationId == "university") {
                requireActivity().apply {
                    // Marking the university as opened makes its flag false the next time the list
                    // is built; `apply()` writes asynchronously.
                    Utils.getSharedPreferences(this).edit().apply {
                        putBoolean(getString(R.string.pref_university_opened), true)
                    }.apply()
                }
            }

            findNavController().navigate(R.id.action_navigation_type_to_navigation_module,
                Bundle().apply {
                    putString("type", navigationEntries[position].navigationId)
                    putString("parentTitle", navigationEntries[position].navigationTitle)
                })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assumes the host is a `HomeActivity`; any other host makes this cast throw.
        baseSearchActivity = (activity as HomeActivity).baseSearchActivity
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_home_menu, menu)
        // Runs after inflation so the search activity can add to, or adjust, the home menu.
        baseSearchActivity?.onCreateOptionsMenu(menu)
        super.onCreateOptionsMenu(menu, inflater)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The delegate sees every item first, including home, but its result only matters for
        // non-home items.
        val proceed = baseSearchActivity?.onOptionsItemSelected(item)

        // Home triggers a back press and returns false. Other items return super's result only if
        // the delegate returned true; false or null gives false.
        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                false
            }

            else -> {
                if (proceed == true)
                    super.onOptionsItemSelected(item)
                else
                    false
            }
        }
    }
}
