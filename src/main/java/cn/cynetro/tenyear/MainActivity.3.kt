package cn.cynetro.tenyear

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import cn.cynetro.tenyear.ui.navigation.Routes
import cn.cynetro.tenyear.ui.order.OrderRoute
import cn.cynetro.tenyear.util.AppToast

// Switches to a bottom tab, keeping each tab's state; unknown tabs only show a toast.
internal fun navigateMainTab(
    context: Context,
    navController: NavHostController,
    tab: String
) {
    val targetRoute = when (tab) {
        "全部" -> "all_goods"
        "团品" -> "group_buy"
        "订单" -> "order"
        "数据" -> "data"
        "我的" -> "mine"
        else -> {
            // Unknown labels never navigate.
            AppToast.show(context, "$tab 功能开发中")
            return
        }
    }
    val currentRoute = navController.currentBackStackEntry?.destination?.route
    // Compares without the query part after '?', so the same tab opened with different arguments
    // still counts as the current tab and re-tapping it does nothing.
    if (!isMainTabRoute(currentRoute) || currentRoute?.substringBefore('?') != targetRoute) {
        navController.navigate(targetRoute) {
            // Pops back to the start destination and saves state so tabs never stack on each
            // other; restoreState brings back the saved stack on return.
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}

@Composable
private fun AppNavOrderContent(
    context: Context,
    navController: NavHostController,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // Looks up the "order" entry once per backStackEntry; getBackStackEntry throws if no such
    // entry is on the back stack.
    val orderBackStackEntry = remember(backStackEntry) {
        navController.getBackStackEntry("order")
    }
    // Reads 0 until a value is stored under "orderDeleted" on that entry's handle.
    val orderDeleted by orderBackStackEntry.savedStateHandle
        .getStateFlow("orderDeleted", 0L)
        .collectAsStateWithLifecycle()
    val onTabSelected = { tab: String ->
        navigateMainTab(context, navController, tab)
    }
    val onOrderDetail = { orderId: Int?, orderSn: String? ->
        navController.navigate(Routes.orderDetail(orderId, orderSn))
    }
    val onAftersaleApply = { orderId: Int ->
        navController.navigate(Routes.aftersaleApply(orderId))
    }
    val onAftersaleDetail = { aftersaleId: Int ->
        navController.navigate(Routes.aftersaleDetail(aftersaleId))
    }
    val onAddressEdit = { orderId: Int?, orderSn: String?, buyerName: String,
        mobile: String, province: String, city: String, district: String, street: String ->
        navController.navigate(
            Routes.orderAddressEdit(orderId, orderSn, buyerName, mobile, province, city, district, street)
        )
    }
    val onReportEdit = { orderId: Int, orderNo: String ->
        navController.navigate(Routes.reportOrderEdit(orderId, orderNo))
    }
    OrderRoute(
        orderDeleted,
        onTabSelected,
        onOrderDetail,
        onAftersaleApply,
        onAftersaleDetail,
        onAddressEdit,
        onReportEdit
    )
}
