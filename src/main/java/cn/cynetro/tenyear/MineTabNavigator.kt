package cn.cynetro.tenyear

import android.content.Context
import androidx.navigation.NavHostController

private class MineTabNavigator(
    private val context: Context,

    private val navController: NavHostController
) : (String) -> Unit {
    /**
     * Passes every tab label unchanged to navigateMainTab with the held context and controller.
     */
    override fun invoke(
        tab: String
    ) = navigateMainTab(context, navController, tab)
}

internal fun mineTabClickHandler(context: Context, navController: NavHostController): (String) -> Unit =
    MineTabNavigator(context, navController)
