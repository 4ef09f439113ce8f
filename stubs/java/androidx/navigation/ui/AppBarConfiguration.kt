// Stand-in for navigation-ui's AppBarConfiguration (navigation-ui is not served here), with only
// the members the app calls, built on the served navigation-common/runtime 2.7.7.
package androidx.navigation.ui

import androidx.customview.widget.Openable
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy

class AppBarConfiguration private constructor(
    val topLevelDestinations: Set<Int>,
    val openableLayout: Openable?,
    val fallbackOnNavigateUpListener: OnNavigateUpListener?
) {
    fun interface OnNavigateUpListener {
        fun onNavigateUp(): Boolean
    }

    /** A destination is top level when it or a graph holding it is one of the given ids. */
    internal fun isTopLevelDestination(destination: NavDestination) =
        destination.hierarchy.any { it.id in topLevelDestinations }

    class Builder(vararg topLevelDestinationIds: Int) {
        private val topLevelDestinations = topLevelDestinationIds.toSet()
        private var openableLayout: Openable? = null
        private var fallbackOnNavigateUpListener: OnNavigateUpListener? = null

        fun setOpenableLayout(openableLayout: Openable?) = apply { this.openableLayout = openableLayout }

        fun setFallbackOnNavigateUpListener(listener: OnNavigateUpListener?) =
            apply { fallbackOnNavigateUpListener = listener }

        fun build() = AppBarConfiguration(topLevelDestinations, openableLayout, fallbackOnNavigateUpListener)
    }
}
