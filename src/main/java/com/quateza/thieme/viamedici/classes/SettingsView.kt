/*
 * Builds one row of a settings list from list_item_settings, and the constructor used picks its
 * form. The form is either an empty row with everything hidden, a bold section header with an
 * optional divider, or a full entry. A full entry has an optional tinted left icon, an HTML
 * subtitle, a row click and a trailing action button. The public setters store the value and
 * update the views, so an entry can be changed after construction. A null argument hides or
 * disables the matching part.
 */
package com.quateza.thieme.viamedici.classes

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.quateza.thieme.viamedici.R
import com.quateza.thieme.viamedici.databinding.ListItemSettingsBinding

class SettingsView : LinearLayout {

    /**
     * Bound in every constructor before any setter runs, since all setters write to these views.
     */
    private lateinit var binding: ListItemSettingsBinding

    private var title: String? = null
    private var leftIcon: Int? = null
    private var leftIconColor: Int? = null
    private var subTitle: String? = null
    private var subTitleColor: Int? = null
    private var listClick: (() -> Unit)? = null
    private var actionIcon: Int? = null
    private var actionClick: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        val view = inflate(context, R.layout.list_item_settings, this)
        binding = ListItemSettingsBinding.bind(view)

        // The empty form hides the whole container, so the row takes no visible content.
        binding.linearLayoutSettingContainer.visibility = View.GONE
        binding.dividerSettingItem.visibility = View.GONE
    }

    constructor(
        context: Context,
        title: String,
        divider: Boolean
    ) : super(context) {
        val view = inflate(context, R.layout.list_item_settings, this)
        binding = ListItemSettingsBinding.bind(view)


        this.title = title

        binding.apply {
            // INVISIBLE keeps the icon's space, so the header text lines up with entries that also
            // use INVISIBLE when they have no icon.
            imageViewLeftIcon.visibility = INVISIBLE
            val params = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            // Replaces the container's layout params with zero bottom margin and drops the row's
            // minimum height, making headers more compact than entries.
            params.bottomMargin = 0
            linearLayoutSettingContainer.layoutParams = params

            linearLayoutSettingItem.minimumHeight = 0

            textViewSettingTitle.apply {
                text = title
                textSize = 14f
                setTextColor(context.getColor(R.color.colorPrimaryDark))
                setTypeface(null, Typeface.BOLD)
            }
            textViewSettingSubTitle.visibility = GONE
            linearLayoutAction.visibility = GONE

            if (divider) {
                binding.dividerSettingItem.visibility = VISIBLE
            } else
                binding.dividerSettingItem.visibility = GONE
        }
    }

    constructor(
        context: Context,
        @DrawableRes leftIcon: Int?,
        @ColorInt leftIconColor: Int?,
        title: String,
        subTitle: String?,
        listClick: (() -> Unit)?,
        @DrawableRes actionIcon: Int?,
        actionClick: (() -> Unit)?
    ) : super(context) {
        val view = inflate(context, R.layout.list_item_settings, this)
        binding = ListItemSettingsBinding.bind(view)


        this.title = title
        this.listClick = listClick
        this.actionIcon = actionIcon
        this.actionClick = actionClick
        this.leftIcon = leftIcon
        this.leftIconColor = leftIconColor
        this.subTitle = subTitle

        binding.textViewSettingTitle.text = title
        // The setters reassign the fields stored just above and wire the views from them.
        setListClick(listClick)
        setAction(actionIcon, actionClick)
        if (leftIcon != null) {
            binding.imageViewLeftIcon.apply {
                setImageResource(leftIcon)
                visibility = VISIBLE
                if (leftIconColor != null)
                    imageTintList = ColorStateList.valueOf(leftIconColor)
            }
        } else
            binding.imageViewLeftIcon.visibility = INVISIBLE
        setSubTitle(subTitle)
        // Full entries never show a divider; only the header form can.
        binding.dividerSettingItem.visibility = GONE
    }

    /**
     * A null click disables and unfocuses the row and removes its listener; otherwise the listener
     * reads listClick when tapped.
     */
    fun setListClick(click: (() -> Unit)?) {
        this.listClick = click
        if (click != null) {
            binding.linearLayoutSettingItem.apply {
                isClickable = true
                isFocusable = true
                isEnabled = true
                setOnClickListener {
                    listClick?.invoke()
                }
            }
        } else {
            binding.linearLayoutSettingItem.apply {
                isClickable = false
                isFocusable = false
                isEnabled = false
                setOnClickListener(null)
            }
        }
    }

    fun setAction(@DrawableRes icon: Int?, click: (() -> Unit)?) {
        this.actionIcon = icon
        this.actionClick = click
        // Both icon and click are required; if either is null the whole action area is hidden,
        // though the button keeps any earlier icon and listener.
        if (icon != null && actionClick != null) {
            binding.imageButtonAction.apply {
                setImageResource(icon)
                setOnClickListener { actionClick!!.invoke() }
            }
            binding.linearLayoutAction.visibility = VISIBLE
        } else {
            binding.linearLayoutAction.visibility = GONE
        }
    }

    fun setSubTitle(subTitle: String?) {
        // Passing a null colour leaves the current text colour unchanged.
        setSubTitle(subTitle, null)
    }

    fun setSubTitle(newSubTitle: String?, @ColorInt newSubTitleColor: Int?) {
        this.subTitle = newSubTitle
        this.subTitleColor = newSubTitleColor
        if (newSubTitle != null) {
            binding.textViewSettingSubTitle.apply {
                // Renders the field just set from newSubTitle as compact HTML, so "<b>On</b>"
                // shows a bold "On".
                text = Html.fromHtml(subTitle, Html.FROM_HTML_MODE_COMPACT)
                visibility = VISIBLE
                if (newSubTitleColor != null)
                    setTextColor(newSubTitleColor)
            }
        } else {
            binding.textViewSettingSubTitle.apply {
                visibility = GONE
                // Hiding resets the colour to grey, so a later subtitle without a colour shows
                // grey.
                setTextColor(context.getColor(R.color.colorGrey))
            }
        }
    }

    /**
     * Runs the row's callback without a tap, and does nothing when none is set.
     */
    fun performListClick() {
        listClick?.invoke()
    }

    companion object {
        private const val TAG = "SettingsView"
    }
}
