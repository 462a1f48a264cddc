package cn.cynetro.tenyear

import android.content.Context
import androidx.navigation.NavHostController

private class AllGoodsTabNavigator(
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

internal fun allGoodsTabClickHandler(context: Context, navController: NavHostController): (String) -> Unit =
    AllGoodsTabNavigator(context, navController)
