package cn.cynetro.tenyear

import android.content.Context
import androidx.navigation.NavHostController

private class GroupBuyTabNavigator(
    private val context: Context,
    private val navController: NavHostController
) : (String) -> Unit {
    /**
     * Passes every route unchanged to navigateMainTab with the held context and controller.
     */
    override fun invoke(
        route: String
    ) = navigateMainTab(context, navController, route)
}

internal fun groupBuyTabClickHandler(context: Context, navController: NavHostController): (String) -> Unit =
    GroupBuyTabNavigator(context, navController)
