/*
 * Turns a flat list of navigation tree nodes into list rows. Each row shows the node's title with
 * indent and bold state, a link icon, and badges chosen from the node's module fields. Folder
 * nodes with no leaf type and no link get an open or closed arrow. The list is read by index only;
 * this class never reorders it or adds to it.
 */
package com.quateza.thieme.viamedici.ui.partial

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.interfaces.TreeNode
import com.quateza.thieme.viamedici.interfaces.database.LeftNavigation
import com.quateza.thieme.viamedici.utils.Utils

class LeftNavigationArrayAdapter(
    private val context: Context,
    private val resourceLayout: Int,
    private val items: ArrayList<TreeNode<LeftNavigation>>
) : BaseAdapter() {

    companion object {
        const val TAG = "LeftNavigationArrayAdapter"
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is. Every field below is set again in both branches so
        // nothing is left over from the row's previous item.
        val layout: View = convertView ?: LayoutInflater.from(context).inflate(resourceLayout, null)

        // Out-of-range positions return the row untouched.
        val treeNode = getItem(position) ?: return layout

        val leftNavigation = treeNode.navigation
        // Either a module link or a navigation link that is not blank counts as a link.
        val isLinkAvailable = when {
            !leftNavigation.moduleLink.isNullOrBlank() -> true
            !leftNavigation.navigationLink.isNullOrBlank() -> true
            else -> false
        }

        val linearLayoutTreeNode = layout.findViewById<LinearLayout>(R.id.linearLayoutTreeNode)
        val textViewTitle = layout.findViewById<TextView>(R.id.textViewTitle)
        val imageViewArrowRight = layout.findViewById<ImageView>(R.id.imageViewArrowRight)
        val imageViewArrowDown = layout.findViewById<ImageView>(R.id.imageViewArrowDown)
        val imageViewLink = layout.findViewById<ImageView>(R.id.imageViewLink)
        val textViewClinic = layout.findViewById<TextView>(R.id.textViewClinic)
        val textViewPreClinic = layout.findViewById<TextView>(R.id.textViewPreClinic)
        val textViewCaseStudy = layout.findViewById<TextView>(R.id.textViewCaseStudy)
        val textViewVisualDiagnosis = layout.findViewById<TextView>(R.id.textViewVisualDiagnosis)

        // The indent grows by the Utils.pxToDip value for 24 per level below the first. Level 1
        // gets none, and level 3 gets twice that value.
        linearLayoutTreeNode.setPadding(Utils.pxToDip(context.resources, 24) * (treeNode.level - 1), 0, 0, 0)
        // Titles may contain HTML markup. FROM_HTML_MODE_COMPACT needs API 24 or newer.
        textViewTitle.text = Html.fromHtml(treeNode.title, Html.FROM_HTML_MODE_COMPACT)

        if(treeNode.isActive) {
            textViewTitle.setTypeface(null, Typeface.BOLD)
        } else {
            textViewTitle.setTypeface(null, Typeface.NORMAL)
        }

        if(isLinkAvailable) {
            imageViewLink.visibility = View.VISIBLE
        } else {
            imageViewLink.visibility = View.GONE
        }

        // These leaf types have their own badge, which replaces the clinic or pre-clinic area
        // badge.
        val leafTypesWithOwnBadge = arrayOf("caseStudy", "visualDiagnosis")
        // Rows without a module asset get no badges at all, whatever their leaf type or area.
        if (leftNavigation.moduleAssetId == null) {
            textViewVisualDiagnosis.visibility = View.GONE
            textViewCaseStudy.visibility = View.GONE
            textViewClinic.visibility = View.GONE
            textViewPreClinic.visibility = View.GONE
            layout.findViewById<ImageView>(R.id.imageErefBookModule).visibility = View.GONE
        } else {

            textViewVisualDiagnosis.visibility =
                if (leftNavigation.leafType == "visualDiagnosis") {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            textViewCaseStudy.visibility =
                if (leftNavigation.leafType == "caseStudy") {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // For example, leaf type "caseStudy" with area "clinic" shows only the case study
            // badge, while any other leaf type with area "clinic" shows the clinic badge.
            textViewClinic.visibility =
                if (!leafTypesWithOwnBadge.contains(leftNavigation.leafType) && leftNavigation.moduleArea == "clinic") {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            textViewPreClinic.visibility =
                if (!leafTypesWithOwnBadge.contains(leftNavigation.leafType) && leftNavigation.moduleArea == "pre_clinic") {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // EREFBOOK
            val imageErefBookModule = layout.findViewById<ImageView>(R.id.imageErefBookModule)
            imageErefBookModule.visibility =
                if (leftNavigation.leafType == "erefModule") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        // Only nodes with no leaf type and no link get an arrow. isOpen picks down for open and
        // right for closed. All other rows are marked activated and show no arrow.
        if (treeNode.navigation.leafType == null && !isLinkAvailable) {
            linearLayoutTreeNode.isActivated = false

            if (treeNode.isOpen) {
                imageViewArrowRight.visibility = View.GONE
                imageViewArrowDown.visibility = View.VISIBLE
            } else {
                imageViewArrowRight.visibility = View.VISIBLE
                imageViewArrowDown.visibility = View.GONE
            }
        } else {
            linearLayoutTreeNode.isActivated = true

            imageViewArrowRight.visibility = View.GONE
            imageViewArrowDown.visibility = View.GONE
        }

        return layout
    }

    override fun getItem(position: Int): TreeNode<LeftNavigation>? {
        return if (items.size == 0 || items.size <= position) null else items[position]
    }

    override fun getItemId(position: Int): Long {
        // Row ids come from the navigation record's id, not from the position.
        return items[position].navigation.id.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }
}
