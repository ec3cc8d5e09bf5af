package androidx.navigation.ui

import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController

/**
 * Navigates up through [NavigationUI.navigateUp], passing the given drawer layout along.
 *
 * @param drawerLayout the DrawerLayout to pass along, may be null
 * @param navController the NavController to navigate up with
 *
 * @return the result of [NavigationUI.navigateUp]
 */
fun navigateUp(
    drawerLayout: DrawerLayout?,
    navController: NavController
) = NavigationUI.navigateUp(navController, drawerLayout)
