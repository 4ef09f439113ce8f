// Stand-in for navigation-ui's action bar and bottom navigation helpers (navigation-ui is not
// served here), with only the members the app calls, built on the served navigation-runtime
// 2.7.7 and material 1.9.0.
package androidx.navigation.ui

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The action bar's title follows the destination's label; the up arrow shows on every
 * destination that is not top level.
 */
fun AppCompatActivity.setupActionBarWithNavController(
    navController: NavController,
    configuration: AppBarConfiguration
) {
    navController.addOnDestinationChangedListener { _, destination, arguments ->
        supportActionBar?.apply {
            destination.fillInLabel(this@setupActionBarWithNavController, arguments)?.let { title = it }
            setDisplayHomeAsUpEnabled(!configuration.isTopLevelDestination(destination))
        }
    }
}

/**
 * A tap navigates to the destination with the item's id, as the only entry above the graph's
 * start destination (each tab's back stack is saved and restored); the checked item follows the
 * current destination.
 */
fun BottomNavigationView.setupWithNavController(navController: NavController) {
    setOnItemSelectedListener { item -> navigateTo(item, navController) }
    navController.addOnDestinationChangedListener { _, destination, _ ->
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (destination.hierarchy.any { it.id == item.itemId }) {
                item.isChecked = true
                break
            }
        }
    }
}

private fun navigateTo(item: MenuItem, navController: NavController): Boolean {
    val options = NavOptions.Builder()
        .setLaunchSingleTop(true)
        .setRestoreState(true)
        .setPopUpTo(navController.graph.findStartDestination().id, inclusive = false, saveState = true)
        .build()
    return try {
        navController.navigate(item.itemId, null, options)
        navController.currentDestination?.hierarchy?.any { it.id == item.itemId } == true
    } catch (e: IllegalArgumentException) {
        false // the item names no destination of the graph
    }
}
