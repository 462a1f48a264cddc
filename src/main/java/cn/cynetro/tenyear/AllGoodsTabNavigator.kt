package cn.cynetro.tenyear

import android.content.Context
import androidx.navigation.NavHostController

private class AllGoodsTabNavigator(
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

internal fun allGoodsTabClickHandler(context: Context, navController: NavHostController): (String) -> Unit =
    AllGoodsTabNavigator(context, navController)
