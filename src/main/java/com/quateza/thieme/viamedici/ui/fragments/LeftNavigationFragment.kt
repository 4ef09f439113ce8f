/*
 * Turns a flat list of navigation entries, passed in the arguments as a JSON string, into an
 * expandable list with a headline and shows it in a ListView. onCreateView parses the arguments,
 * and onViewCreated then builds the visible rows. Rows are either every entry as a flat list
 * (filter "all") or a tree built from parentId links. topicNavigation is the one list of visible
 * rows: clicks, toggleChildrenDisplay and openCurrentTreeNode insert and remove rows in it in
 * place, then refresh the adapter. After the adapter is set, the path to the current module is
 * expanded and that row is selected.
 */
package com.quateza.thieme.viamedici.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.databinding.ContentActivityModuleLeftNavigationBinding
import com.quateza.thieme.viamedici.interfaces.TreeNode
import com.quateza.thieme.viamedici.interfaces.database.LeftNavigation
import com.quateza.thieme.viamedici.ui.ModuleActivity
import com.quateza.thieme.viamedici.ui.partial.LeftNavigationArrayAdapter
import com.quateza.thieme.viamedici.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A simple [Fragment] subclass showing the navigation tree of a module.
 */
class LeftNavigationFragment : Fragment() {

        /**
         * Set to null in onDestroyView, so code that runs later on the UI thread checks _binding
         * before touching views.
         */
        private var _binding: ContentActivityModuleLeftNavigationBinding? = null
        // This property is only valid between onCreateView and
        // onDestroyView.
        private val binding get() = _binding!!
        /**
         * Gson needs this reified generic type to build ArrayList<LeftNavigation>, because a plain
         * class token loses the element type.
         */
        private val arrayListLeftNavigationTypeToken = object : TypeToken<ArrayList<LeftNavigation>>() {}.type
        private var flatNavigationArray: ArrayList<LeftNavigation> = ArrayList()
        /**
         * Compared with each entry's moduleAssetId to mark the current entry open, to skip
         * navigating to the module already shown, and to find the row to select.
         */
        private var currentModuleAssetId: String? = null
        /**
         * The code tests for "all" (flat list), "diagnosis" (tree starting at level 1 with all
         * roots shown), and treats anything else as a tree whose first root supplies the headline.
         */
        private var extendedFilter: String? = null
        private var navigationType: String? = null

    companion object {
        const val stringFlatNavigationArray = "flatNavigationArray"
        const val stringCurrentModuleAssetId = "currentModuleAssetId"
        const val stringNavigationType = "navigationType"
        const val stringExtendedFilter = "extendedFilter"
        const val TAG = "LeftNavigationFragment"
        private fun findParentsToExpand(navigations: ArrayList<LeftNavigation>, id: String?): ArrayList<String> {
            val parentIds = ArrayList<String>()
            if (id == null) {
                return parentIds
            }
            val selectedNavigation = navigations.find { it.id == id }
            parentIds.add(selectedNavigation!!.id)
            selectedNavigation.parentId?.let { parentId -> parentIds.addAll(findParentsToExpand(navigations, parentId).reversed()) }
            // The chain is collected from the given id up to the root and comes back in path order
            // from the root. For example, "c" with parent "b" and grandparent "a" is collected as
            // [c] plus the parents' path [a, b] reversed, [c, b, a], then reversed to [a, b, c].
            // Every id and parentId on the chain must exist in the list, or the lookup above
            // throws.
            return ArrayList(parentIds.reversed())
        }

        private fun sortNodesById(navigationTree: ArrayList<TreeNode<LeftNavigation>>): ArrayList<TreeNode<LeftNavigation>> {
            return ArrayList(navigationTree.sortedBy { it.id })
        }

        /**
         * navigationTree is the visible flat list, and position must be the index of treeNode in
         * it. Opening [A, B] where A has children a1 and a2 gives [A, a1, a2, B].
         */
        private fun toggleChildrenDisplay(navigationTree: ArrayList<TreeNode<LeftNavigation>>, treeNode: TreeNode<LeftNavigation>, position: Int) {
            treeNode.isOpen = !treeNode.isOpen
            if (treeNode.isOpen) {
                navigationTree.addAll(position + 1, treeNode.children)
            } else {
                closeChildrenRecursively(treeNode.children)
                val nextSameLevelNodePosition = findNextSameLevelNode(navigationTree, position, treeNode.level)
                // Removes the whole visible run below the node, up to the next row at the same or a
                // shallower level or the end of the list. Descendants are closed first, so reopening
                // inserts only the direct children, all collapsed.
                navigationTree.subList(position + 1, nextSameLevelNodePosition).clear()
            }
        }

        private fun findNextSameLevelNode(navigationTree: ArrayList<TreeNode<LeftNavigation>>, startingIndex: Int, level: Int): Int {
            // Find index of the next node with the same or a shallower level
            var stepCounter = navigationTree.subList(startingIndex + 1, navigationTree.size).indexOfFirst { it.level <= level }
            // It is not a leaf
            stepCounter = if (stepCounter != -1) {
                // With rows [A(0), a1(1), x(2), B(0)], startingIndex 0 and level 0, the sublist
                // [a1, x, B] first matches at index 2, so the result is 0 + 2 + 1 = 3.
                startingIndex + stepCounter + 1
            }
            // It is a leaf, return end of list
            else {
                navigationTree.size
            }
            return stepCounter
        }

        /**
         * Clearing isOpen across the whole subtree keeps flags in step with the rows. A child
         * still marked open but not expanded would be closed by the next toggle, which would then
         * remove rows that belong to other nodes.
         */
        private fun closeChildrenRecursively(treeNodes: ArrayList<TreeNode<LeftNavigation>>) {
            treeNodes.forEach {
                it.isOpen = false
                if (it.children.isNotEmpty()) {
                    closeChildrenRecursively(it.children)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val gson = Gson()
        // Parsed again each time the view is created, so the list always starts from the argument
        // JSON and not from an earlier view's state.
        flatNavigationArray = gson.fromJson(arguments?.getString(stringFlatNavigationArray), arrayListLeftNavigationTypeToken)
        currentModuleAssetId = arguments?.getString(stringCurrentModuleAssetId)
        navigationType = arguments?.getString(stringNavigationType)
        extendedFilter = arguments?.getString(stringExtendedFilter)

        _binding = ContentActivityModuleLeftNavigationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because it needs the inflated binding.
        buildLeftNavigation()
    }

    private fun buildLeftNavigation() {
        val startingTreeLevel: Int
        var topicNavigation: ArrayList<TreeNode<LeftNavigation>>
        val headline: String?

        if ("all" == extendedFilter) {
            // In flat mode every entry becomes a childless row, and only navigationType picks the
            // headline.
            headline = if ("caseStudy" == navigationType) {
                getString(R.string.text_case_studies)
            } else {
                getString(R.string.text_visual_diagnosis)
            }

            topicNavigation = ArrayList(flatNavigationArray.map {
                TreeNode<LeftNavigation>(
                    id = it.id,
                    isOpen = isCurrentNavigation(it),
                    navigation = it,
                    title = extractModuleTitle(it)
                )
            })
        }
        else {
            // Roots are sorted by id, so in the non-diagnosis case the root with the smallest id
            // gives the headline. Only that root's children are shown, and the other roots are
            // dropped.
            startingTreeLevel = if ("diagnosis" == extendedFilter) 1 else 0
            topicNavigation = createFirstTreeLevel(flatNavigationArray, startingTreeLevel)
            val isEmpty = topicNavigation.isEmpty()
            headline = if (startingTreeLevel == 1) {
                getString(R.string.text_diagnosis)
            } else if (!isEmpty) {
                topicNavigation[0].navigation.title ?: topicNavigation[0].navigation.moduleTitle
            } else {
                ""
            }

            if (startingTreeLevel == 0) {
                topicNavigation = if (!isEmpty) topicNavigation[0].children else ArrayList()
            }
        }

        // The thread only hands the block to the UI thread, so building the adapter and handling
        // clicks all happen on the main thread.
        Thread {
            // The body runs on the UI thread. If the fragment is no longer attached to an
            // activity, or its view is gone, the list and headline are never set up.
            activity?.runOnUiThread {
                _binding ?: return@runOnUiThread
                binding.listViewLeftNavigation.adapter = LeftNavigationArrayAdapter(
                    requireContext(),
                    R.layout.list_item_tree_node,
                    topicNavigation
                )
                // The headline may contain HTML markup, which is rendered in compact mode.
                binding.textViewLinksNavigationHeadline.text = Html.fromHtml(headline, Html.FROM_HTML_MODE_COMPACT)

                binding.listViewLeftNavigation.setOnItemClickListener { _, _, position, _ ->
                    val selectedElem = topicNavigation[position]
                    val isExternalLink = !selectedElem.navigation.moduleLink.isNullOrBlank() || !selectedElem.navigation.navigationLink.isNullOrBlank()

                    // open and close children elements
                    if (selectedElem.children.isNotEmpty()) {
                        toggleChildrenDisplay(topicNavigation, selectedElem, position)
                        (binding.listViewLeftNavigation.adapter as LeftNavigationArrayAdapter).notifyDataSetChanged()
                    }
                    // only navigate if it not already the current module or if the user wants to navigate to an external link
                    else if (isExternalLink || (selectedElem.navigation.moduleAssetId != null && selectedElem.navigation.moduleAssetId != currentModuleAssetId)) {
                        val moduleActivity = requireActivity() as ModuleActivity
                        // Set for every navigating click, including the offline case that only
                        // shows a dialog.
                        moduleActivity.closeOnStop = true
                        if (!isExternalLink) {
                            // This branch needs moduleAssetId and moduleTitle to be non-null.
                            moduleActivity.navigateToModule(
                                selectedElem.navigation.moduleAssetId!!,
                                selectedElem.navigation.moduleTitle!!,
                                selectedElem.navigation.parentNavigationEntryId
                            )
                        } else if (Utils.isOnline(requireContext())) {
                            // moduleLink takes precedence when both links are present and not blank.
                            val externalLink = selectedElem.navigation.moduleLink.takeUnless { it.isNullOrBlank() } ?: selectedElem.navigation.navigationLink
                            // ACTION_VIEW lets the system choose an app that can open the URI.
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(externalLink)
                            )
                            startActivity(intent)
                        } else {
                            // The dialog's only button has an empty handler, so pressing it just
                            // dismisses the dialog.
                            AlertDialog.Builder(requireContext()).apply {
                                setTitle(getString(R.string.text_headline_offline_external_link))
                                setMessage(getString(R.string.text_offline_external_link))
                                setNegativeButton(R.string.action_ok) { _, _ -> }
                                create().show()
                            }
                        }
                    }
                }
                // Must run after the adapter is set, since it refreshes that adapter and sets the
                // selection.
                openCurrentTreeNode(flatNavigationArray, topicNavigation)
            }
        }.start()
    }

    /**
     * Entries with a null parentId become roots at startingTreeLevel. They are removed from a
     * copy, so the fragment's list stays whole and only non-root entries are searched for
     * children.
     */
    private fun createFirstTreeLevel(flatNavigationArray: ArrayList<LeftNavigation>, startingTreeLevel: Int): ArrayList<TreeNode<LeftNavigation>> {
        val navigationTree = ArrayList<TreeNode<LeftNavigation>>()
        val remainingNavigation = ArrayList(flatNavigationArray.ifEmpty { arrayListOf() })

        remainingNavigation.removeIf { navigation ->
            if (navigation.parentId == null) {
                navigationTree.add(
                    TreeNode(
                        id = navigation.id,
                        isOpen = isCurrentNavigation(navigation),
                        level = startingTreeLevel,
                        navigation = navigation,
                        title = extractModuleTitle(navigation)
                    )
                )
                true
            } else {
                false
            }
        }

        // Add children to each parent element
        addChildrenInNavigationTree(navigationTree, remainingNavigation)

        return sortNodesById(navigationTree)
    }

    /**
     * Builds the tree depth-first. Each entry is attached to the first parent whose id equals its
     * parentId and is then removed, so it appears at most once. An entry whose parent never joins
     * the tree is never shown. Children keep input order, and only roots are sorted. For example,
     * with root A, a1 (parent A) and x (parent a1), A gets a1 at A's level + 1, and the recursion
     * on [a1] attaches x.
     */
    private fun addChildrenInNavigationTree(
        parentArray: ArrayList<TreeNode<LeftNavigation>>,
        remainingNavigation: ArrayList<LeftNavigation>
    ) {
        parentArray.forEach { parent: TreeNode<LeftNavigation> ->
            // Find all children elements and add them to the parent elements children array
            remainingNavigation.removeIf { navigationItem ->
                if (parent.navigation.id == navigationItem.parentId) {
                    parent.children.add(
                        TreeNode(
                            id = navigationItem.id,
                            isOpen = isCurrentNavigation(navigationItem),
                            level = parent.level + 1,
                            navigation = navigationItem,
                            title = extractModuleTitle(navigationItem)
                        )
                    )
                    true
                } else {
                    false
                }
            }

            // Recursively add all children elements
            addChildrenInNavigationTree(
                parent.children,
                remainingNavigation
            )
        }
    }

    /**
     * When currentModuleAssetId is null, entries with a null moduleAssetId also count as current.
     */
    private fun isCurrentNavigation(navigation: LeftNavigation): Boolean {
        return navigation.moduleAssetId == currentModuleAssetId
    }

    /**
     * In diagnosis mode, caseStudy and visualDiagnosis entries that have a diagnosisTitle use it
     * when they are roots, and use moduleTitle or title otherwise. Every other entry uses
     * moduleTitle, then title, then an empty string.
     */
    private fun extractModuleTitle(navigation: LeftNavigation): String {
        return when {
            arrayOf("caseStudy", "visualDiagnosis").contains(navigation.leafType)
                    && navigation.diagnosisTitle != null && "diagnosis" == extendedFilter -> {
                if (navigation.parentId != null) {
                    (navigation.moduleTitle ?: navigation.title).toString()
                } else {
                    navigation.diagnosisTitle.toString()
                }
            }
            else -> {
                navigation.moduleTitle ?: navigation.title ?: ""
            }
        }
    }

    private fun openCurrentTreeNode(flatNavigationArray: ArrayList<LeftNavigation>, treeNodeArrayList: ArrayList<TreeNode<LeftNavigation>>) {
        // Takes the first entry for the current module. Later entries with the same moduleAssetId
        // are not used here.
        val currentNode: LeftNavigation? = flatNavigationArray.firstOrNull { navigation: LeftNavigation ->
            navigation.moduleAssetId == currentModuleAssetId
        }
        var elementPosition = -1

        if ("all" != extendedFilter) {
            val includeDiagnoseItem = "diagnosis" == extendedFilter
            // A module outside this listing, or at its top, has no parents to expand.
            val nodesToExpand = findParentsToExpand(flatNavigationArray, currentNode?.parentId)
            if (!includeDiagnoseItem) {
                // Outside diagnosis mode the root itself is not a visible row, because only its
                // children are shown, so its id is dropped from the chain.
                nodesToExpand.removeFirstOrNull()
            }

            for (navigationNode in nodesToExpand) {
                // The chain runs from the root down. Each toggle inserts the children of the row
                // it opens, so the next ancestor's row is already in the list when it is searched
                // for.
                val parentTreeNodeIndex: Int = treeNodeArrayList.indexOfFirst { treeNode -> treeNode.id == navigationNode }

                // Navigation not found, stop expanding
                if (parentTreeNodeIndex == -1) {
                    break
                }

                val parentTreeNode: TreeNode<LeftNavigation> = treeNodeArrayList[parentTreeNodeIndex]
                toggleChildrenDisplay(treeNodeArrayList, parentTreeNode, parentTreeNodeIndex)
            }
        }

        // This runs in flat mode too, where nothing is expanded and the current row is found
        // directly.
        elementPosition = treeNodeArrayList.indexOfFirst {
                treeNode -> treeNode.id == currentNode?.id
        }

        // Node was not found
        if (elementPosition == -1) {
            return
        }

        (binding.listViewLeftNavigation.adapter as LeftNavigationArrayAdapter).notifyDataSetChanged()
        // Focus is cleared before the selection is set.
        binding.listViewLeftNavigation.clearFocus()

        // Posting to the ListView queues setSelection behind pending layout, so the new rows are
        // laid out first. _binding is checked again because the view may be destroyed by then.
        Thread {
            activity?.runOnUiThread {
                _binding?.listViewLeftNavigation?.post {
                    _binding?.listViewLeftNavigation?.setSelection(elementPosition)
                }
            }
        }.start()
    }
}
