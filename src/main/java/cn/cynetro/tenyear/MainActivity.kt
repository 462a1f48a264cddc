/*
 * Builds the whole app UI as one Compose navigation graph. AppNav picks the start route from
 * stored login state, wires each screen's callbacks to calls on one navController, and listens for
 * session-expiry events that send the user to login with the back stack emptied. The five bottom
 * tabs switch through navigateMainTab, which saves and restores each tab's stack and skips the
 * slide animation used elsewhere. Screens return results by popping; order deletion also leaves a
 * timestamp in the order entry's saved state. A privacy consent dialog covers the graph until
 * accepted, after which the version update host takes its place.
 */
package cn.cynetro.tenyear

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import android.app.Activity
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.session.AppPrefs
import cn.cynetro.tenyear.data.session.AuthSessionNotifier
import cn.cynetro.tenyear.data.session.SessionManager
import cn.cynetro.tenyear.ui.account.SwitchAccountRoute
import cn.cynetro.tenyear.ui.address.AddressEditRoute
import cn.cynetro.tenyear.ui.address.AddressListRoute
import cn.cynetro.tenyear.ui.allgoods.AllGoodsRoute
import cn.cynetro.tenyear.ui.data.DataRoute
import cn.cynetro.tenyear.ui.data.ProductStatsRoute
import cn.cynetro.tenyear.ui.data.SalesTopRoute
import cn.cynetro.tenyear.ui.data.SelfRankRoute
import cn.cynetro.tenyear.ui.data.TeamPerfRoute
import cn.cynetro.tenyear.ui.data.WholesaleSummaryRoute
import cn.cynetro.tenyear.ui.deregister.DeregisterAgreementRoute
import cn.cynetro.tenyear.ui.export.ExportTaskListRoute
import cn.cynetro.tenyear.ui.goods.GoodsDetailRoute
import cn.cynetro.tenyear.ui.groupbuy.GroupBuyRoute
import cn.cynetro.tenyear.ui.invite.InviteConfirmRoute
import cn.cynetro.tenyear.ui.invite.InviteFriendsRoute
import cn.cynetro.tenyear.ui.login.LoginRoute
import cn.cynetro.tenyear.ui.mine.MineRoute
import cn.cynetro.tenyear.ui.mine.WholesaleMemberListRoute
import cn.cynetro.tenyear.ui.mine.WholesaleMemberListType
import cn.cynetro.tenyear.ui.navigation.Routes
import cn.cynetro.tenyear.ui.order.AftersaleApplyRoute
import cn.cynetro.tenyear.ui.order.AftersaleContactRoute
import cn.cynetro.tenyear.ui.order.AftersaleDetailRoute
import cn.cynetro.tenyear.ui.order.AftersaleManageRoute
import cn.cynetro.tenyear.ui.order.OrderAddressEditRoute
import cn.cynetro.tenyear.ui.order.OrderDetailRoute
import cn.cynetro.tenyear.ui.order.OrderRoute
import cn.cynetro.tenyear.ui.order.RefundConfirmRoute
import cn.cynetro.tenyear.ui.protocol.PrivacyConsentDialog
import cn.cynetro.tenyear.ui.protocol.ProtocolRoute
import cn.cynetro.tenyear.ui.realname.RealnameRoute
import cn.cynetro.tenyear.ui.report.ReportOrderRoute
import cn.cynetro.tenyear.ui.search.GoodsSearchRoute
import cn.cynetro.tenyear.ui.settings.ChangeMobileRoute
import cn.cynetro.tenyear.ui.settings.ChangePasswordRoute
import cn.cynetro.tenyear.ui.settings.SettingsRoute
import cn.cynetro.tenyear.ui.special.SpecialRoute
import cn.cynetro.tenyear.ui.theme.TenYearShopAppTheme
import cn.cynetro.tenyear.ui.update.VersionUpdateHost
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import cn.cynetro.tenyear.util.AppToast

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the window is created with it.
        // enableEdgeToEdge then lets content draw behind the system bars before setContent
        // installs the Compose tree.
        setTheme(R.style.Theme_TenYearShopApp)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            TenYearApp()
        }
    }
}

@Composable
fun TenYearApp() {
    TenYearShopAppTheme { AppNav() }
}

/** 底部五个主 tab，彼此切换时不做过渡动画 */
private val MainTabRoutes = setOf("group_buy", "all_goods", "data", "order", "mine")
/**
 * Only the part before '?' is compared, so a tab route with query arguments still counts, and null
 * or blank routes are never tabs. Example: "mine" gives true, while
 * "goods_search?keyword={keyword}" reduces to "goods_search", which is not in the set, so it gives
 * false.
 */
private fun isMainTabRoute(route: String?) =
    !route.isNullOrBlank() && route.substringBefore('?') in MainTabRoutes

/** 根一级导航：登录 / 包含主 tab 的壳 */
@Composable
private fun AppNav() {
    // The cast yields null when the composition's context is not an Activity. It is used only by
    // the privacy dialog's decline callback, which then does nothing.
    val context = LocalContext.current
    val activity = context as? Activity
    // remember keeps one SessionManager and one AppPrefs across recompositions. The notifier init
    // and the TokenProvider assignment that follow are not wrapped in remember or an effect. They
    // therefore run again on every recomposition of AppNav, copying SessionManager's token into
    // TokenProvider each time.
    val manager = remember { SessionManager(context) }
    val prefs = remember { AppPrefs(context) }
    // 初始化会话失效通知
    AuthSessionNotifier.init(context)
    // 同步当前 token 到 TokenProvider
    TokenProvider.token = manager.getToken()
    // 未登录进登录页；已登录进 group_buy
    val startRoute = if (manager.isLoggedIn()) "group_buy" else "login"
    // Every callback in the graph uses this one controller, as do the session-expiry collector and
    // navigateMainTab, so all navigation goes through a single back stack.
    val navController = rememberNavController()

    // 监听会话失效事件
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect starts once when AppNav enters composition, and collect
        // suspends for as long as AppNav stays composed. Each event shows a toast and resets
        // navigation to login.
        AuthSessionNotifier.events.collect(sessionExpiredCollector(context, navController))
    }

    // 是否已同意隐私协议
    val privacyAccepted = remember { mutableStateOf(prefs.privacyConsentAccepted) }
    // Observing the current entry as state makes AppNav recompose after every navigation. That
    // recomposition re-evaluates onProtocol and shows or hides the privacy dialog as the user
    // moves between pages.
    val currentEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentEntry?.destination?.route
    // The check uses the destination's route template, so "protocol/{type}" matches for both
    // agreement pages. Before any destination is current the route is null and becomes "", which
    // does not match.
    val onProtocol = (currentRoute ?: "").startsWith("protocol")
    // Example: with consent not yet given and login showing, this is true and the dialog covers
    // the screen. Opening an agreement from the dialog moves to protocol/{type}, which hides the
    // dialog, and popping back shows it again.
    val showPrivacyDialog = !privacyAccepted.value && !onProtocol

    // The Box draws the dialog or update host placed after NavHost on top of whatever screen is
    // current.
    Box(modifier = Modifier.fillMaxSize()) {
        // All four transition lambdas apply the same rule: when both the leaving and the arriving
        // destination are bottom tabs there is no animation, otherwise there is a 300 ms slide.
        // Forward navigation slides left and pops slide right, so the direction tells a push from
        // a return.
        NavHost(
            navController = navController,
            startDestination = startRoute,
            enterTransition = {
                if (isMainTabRoute(
                        initialState.destination.route
                    ) && isMainTabRoute(targetState.destination.route)
                ) {
                    // Example: mine to order gives None, while order to order_detail slides the
                    // new page in towards the left. Going back to order uses the pop lambdas below
                    // and slides towards the right.
                    EnterTransition.None
                } else slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(300))
            },
            exitTransition = {
                if (isMainTabRoute(
                        initialState.destination.route
                    ) && isMainTabRoute(targetState.destination.route)
                ) {
                    ExitTransition.None
                } else slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(300))
            },
            popEnterTransition = {
                if (isMainTabRoute(
                        initialState.destination.route
                    ) && isMainTabRoute(targetState.destination.route)
                ) {
                    EnterTransition.None
                } else slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(300))
            },
            popExitTransition = {
                if (isMainTabRoute(
                        initialState.destination.route
                    ) && isMainTabRoute(targetState.destination.route)
                ) {
                    ExitTransition.None
                } else slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(300))
            }
        ) {
            // The null second argument leaves this root login without the back action that
            // login_add supplies. The last two callbacks open the two agreement pages, and popping
            // them returns here.
            composable("login") {
                LoginRoute(
                    // 登录成功进 group_buy，并移除登录页
                    { navController.navigate("group_buy") { popUpTo("login") { inclusive = true } } },
                    null,
                    { navController.navigate(Routes.protocol("user_agreement")) },
                    { navController.navigate(Routes.protocol("privacy_policy")) }
                )
            }
            // On success the existing mine entry is popped inclusively before mine is opened
            // again, so a fresh mine page is built and no duplicate stays below it. Back first
            // re-reads the token from SessionManager into TokenProvider, so requests made after
            // returning carry whatever token the manager holds.
            composable("login_add") {
                // 添加其他账号：登录成功回「我的」页
                LoginRoute(
                    { navController.navigate("mine") { popUpTo("mine") { inclusive = true } } },
                    { TokenProvider.token = manager.getToken(); navController.popBackStack() },
                    { navController.navigate(Routes.protocol("user_agreement")) },
                    { navController.navigate(Routes.protocol("privacy_policy")) }
                )
            }
            // 协议详情页（用户协议 / 隐私政策）
            composable("protocol/{type}", arguments = listOf(navArgument("type") { type = NavType.StringType })) { entry ->
                ProtocolRoute(entry.arguments?.getString("type").orEmpty(), { navController.popBackStack() })
            }
            // The report callback navigates only when the item has a goodsId; other items are
            // ignored. The sku id is null when the item has no sku, and the report route turns any
            // skuId of 0 or less into null as well.
            composable("group_buy") {
                GroupBuyRoute(
                    groupBuyTabClickHandler(context, navController),
                    { navController.navigate(Routes.goodsSearch()) },
                    { goodsId -> navController.navigate(Routes.goodsDetail(goodsId)) },
                    { eventId, item ->
                        val gid = item.goodsId
                        if (gid != null) navController.navigate(
                            Routes.reportOrder(
                                eventId, gid, item.title, item.cover, item.sku?.skuId
                            )
                        )
                    }
                )
            }
            // 全部好物 tab
            composable("all_goods") {
                // The report callback has three paths. A null item opens an empty normal report
                // form, and an item with a goodsId opens the form prefilled with that goods and no
                // sku. An item without a goodsId does nothing.
                AllGoodsRoute(
                    allGoodsTabClickHandler(context, navController),
                    { navController.navigate(Routes.goodsSearch()) },
                    { goodsId -> navController.navigate(Routes.goodsDetail(goodsId)) },
                    { specialId -> navController.navigate(Routes.special(specialId)) },
                    { item ->
                        if (item == null) {
                            navController.navigate(Routes.reportOrderNormal())
                        } else {
                            item.goodsId?.let {
                                navController.navigate(Routes.reportOrderGoods(it, item.title, item.cover, null))
                            }
                        }
                    }
                )
            }
            // 搜索页（带 keyword 参数）
            composable(
                "goods_search?keyword={keyword}",
                arguments = listOf(
                    navArgument("keyword") { type = NavType.StringType; defaultValue = "" }
                )
            ) { entry ->
                val kw = entry.arguments?.getString("keyword").orEmpty()
                // The keyword defaults to "", and orEmpty also covers a missing bundle. The search
                // page therefore always gets a non-null string, which is empty when no keyword was
                // given.
                GoodsSearchRoute(
                    kw,
                    { navController.popBackStack() },
                    { goodsId -> navController.navigate(Routes.goodsDetail(goodsId)) },
                    { item ->
                        item.goodsId?.let {
                            // Items without goodsId are ignored. The skuId argument is null
                            // because search results pass none.
                            navController.navigate(Routes.reportOrderGoods(it, item.title, item.cover, null))
                        }
                    }
                )
            }
            // 商品详情页
            composable(
                "goods_detail/{goodsId}",
                arguments = listOf(navArgument("goodsId") { type = NavType.IntType })
            ) { entry ->
                entry.arguments?.getInt("goodsId")?.let { gid ->
                    GoodsDetailRoute(
                        gid,
                        { navController.popBackStack() },
                        { goodsId, title, cover, skuId -> navController.navigate(Routes.reportOrderGoods(goodsId, title, cover, skuId)) }
                    )
                }
            }
            // 报单表单页：mode 区分团购报单与普通报单
            composable(
                "report_order?mode={mode}&eventId={eventId}&goodsId={goodsId}&title={title}&cover={cover}&skuId={skuId}&orderId={orderId}&orderNo={orderNo}",
                arguments = listOf(
                    navArgument("mode") { type = NavType.StringType; defaultValue = "groupBuy" },
                    navArgument("eventId") { type = NavType.IntType },
                    navArgument("goodsId") { type = NavType.IntType },
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                    navArgument("cover") { type = NavType.StringType; defaultValue = "" },
                    navArgument("skuId") { type = NavType.IntType; defaultValue = -1 },
                    navArgument("orderId") { type = NavType.IntType; defaultValue = -1 },
                    navArgument("orderNo") { type = NavType.StringType; defaultValue = "" }
                )
            ) { entry ->
                val args = entry.arguments
                // mode defaults to "groupBuy", so a route without a mode is treated as a group-buy
                // report. Only an explicit different mode value selects the normal form.
                val isGroupBuy = (args?.getString("mode").orEmpty()) == "groupBuy"
                // Sentinels become nulls before the screen sees them: a skuId or orderId of 0 or
                // less becomes null, and a blank orderNo becomes null. eventId and goodsId fall
                // back to -1 only when the bundle itself is missing. Example: orderId 57 with
                // orderNo "" gives 57 and null. The realname callback pops the form first, so Back
                // from realname skips the form and lands on the page that opened it.
                ReportOrderRoute(
                    isGroupBuy,
                    args?.getInt("eventId") ?: -1,
                    args?.getInt("goodsId") ?: -1,
                    args?.getString("title").orEmpty(),
                    args?.getString("cover").orEmpty(),
                    args?.getInt("skuId")?.takeIf { it > 0 },
                    args?.getInt("orderId")?.takeIf { it > 0 },
                    args?.getString("orderNo")?.takeIf { it.isNotBlank() },
                    { navController.popBackStack() },
                    // 先关闭当前页再进入实名认证
                    { navController.popBackStack(); navController.navigate("realname") }
                )
            }
            // 专题页
            composable(
                "special/{specialId}",
                arguments = listOf(navArgument("specialId") { type = NavType.IntType })
            ) { entry ->
                entry.arguments?.getInt("specialId")?.let { sid ->
                    SpecialRoute(sid, { navController.popBackStack() }, { gid -> navController.navigate(Routes.goodsDetail(gid)) })
                }
            }
            // 数据 tab
            composable("data") {
                // The first argument is the tab handler. Each of the other five pushes one
                // statistics sub-page, and every one of those sub-pages only pops back.
                DataRoute(
                    dataTabClickHandler(context, navController),
                    { navController.navigate("wholesale_summary") },
                    { navController.navigate("product_stats") },
                    { navController.navigate("self_rank") },
                    { navController.navigate("sales_top") },
                    { navController.navigate("team_perf") }
                )
            }
            // 数据子页面
            composable("wholesale_summary") { WholesaleSummaryRoute({ navController.popBackStack() }) }
            composable("product_stats") { ProductStatsRoute({ navController.popBackStack() }) }
            composable("self_rank") { SelfRankRoute({ navController.popBackStack() }) }
            composable("sales_top") { SalesTopRoute({ navController.popBackStack() }) }
            composable("team_perf") { TeamPerfRoute({ navController.popBackStack() }) }
            // 订单 tab
            composable("order") { entry -> AppNavOrderContent(context, navController, this, entry) }
            // 订单详情：按 orderId 或 orderNo 查询，二者皆无则不渲染
            composable(
                "order_detail?orderId={orderId}&orderNo={orderNo}",
                arguments = listOf(
                    navArgument("orderId") { type = NavType.IntType; defaultValue = -1 },
                    navArgument("orderNo") { type = NavType.StringType; defaultValue = "" }
                )
            ) { entry ->
                val oid = entry.arguments?.getInt("orderId")?.takeIf { it > 0 }
                val ono = entry.arguments?.getString("orderNo")?.takeIf { it.isNotBlank() }
                // Defaults of -1 and "" mark an absent key, and takeIf turns them into null, so
                // either identifier alone is enough. Example: with orderId absent and orderNo
                // "A1", oid is null, ono is "A1", and the page renders.
                if (oid != null || ono != null) OrderDetailRoute(
                    oid,
                    ono,
                    { navController.popBackStack() },
                    {
                        // 通知上一页订单已删除后返回
                        navController.previousBackStackEntry?.savedStateHandle?.set("orderDeleted", System.currentTimeMillis())
                        // The timestamp is written to the entry below before popping, because
                        // after the pop that entry is current and this one is gone. Each deletion
                        // writes a new millisecond value, so the order tab's StateFlow sees a
                        // change every time. If the page below is not the order tab, the key lands
                        // there and nothing in this file reads it.
                        navController.popBackStack()
                    },
                    { id -> navController.navigate(Routes.aftersaleApply(id)) },
                    { id -> navController.navigate(Routes.aftersaleDetail(id)) }
                )
            }
            // 售后申请填写页：提交成功进售后详情并替换自身
            composable(
                "aftersale_apply/{orderId}",
                arguments = listOf(navArgument("orderId") { type = NavType.IntType })
            ) { entry ->
                entry.arguments?.getInt("orderId")?.let { oid ->
                    AftersaleApplyRoute(
                        oid,
                        { navController.popBackStack() },
                        { aftersaleId ->
                            if (aftersaleId > 0) {
                                // popUpTo names the same route template this destination was
                                // declared with, so the apply form is removed inclusively. Back
                                // from the detail page then returns to whatever opened the form. A
                                // non-positive id, such as 0, just pops the form.
                                navController.navigate(Routes.aftersaleDetail(aftersaleId)) {
                                    popUpTo("aftersale_apply/{orderId}") { inclusive = true }
                                }
                            } else {
                                navController.popBackStack()
                            }
                        }
                    )
                }
            }
            // 售后详情：按 aftersaleId 或 aftersaleNo 查询，二者皆无则不渲染
            composable(
                "aftersale_detail?aftersaleId={aftersaleId}&aftersaleNo={aftersaleNo}",
                arguments = listOf(
                    navArgument("aftersaleId") { type = NavType.IntType; defaultValue = -1 },
                    navArgument("aftersaleNo") { type = NavType.StringType; defaultValue = "" }
                )
            ) { entry ->
                val aid = entry.arguments?.getInt("aftersaleId")?.takeIf { it > 0 }
                val ano = entry.arguments?.getString("aftersaleNo")?.takeIf { it.isNotBlank() }
                if (aid != null || ano != null) AftersaleDetailRoute(aid, ano, { navController.popBackStack() })
            }
            // 我的 tab
            composable("mine") {
                // Arguments are positional: eleven navigation callbacks in MineRoute's parameter
                // order, then the tab handler last. A new callback has to be inserted at the
                // matching position.
                MineRoute(
                    { navController.navigate("settings") },
                    { navController.navigate("invite_confirm") },
                    { navController.navigate("invite_friends") },
                    { navController.navigate("address_list") },
                    { navController.navigate("aftersale_manage") },
                    { navController.navigate("aftersale_contact") },
                    { navController.navigate("refund_confirm") },
                    { navController.navigate("export_task_list") },
                    { navController.navigate("direct_wholesale") },
                    { navController.navigate("team_wholesale") },
                    { navController.navigate("realname") },
                    mineTabClickHandler(context, navController)
                )
            }
            // 注销协议页
            composable("deregister_agreement") { DeregisterAgreementRoute({ navController.popBackStack() }) }
            // 导出任务列表
            composable("export_task_list") { ExportTaskListRoute({ navController.popBackStack() }) }
            // 售后管理：点行进售后详情
            composable("aftersale_manage") {
                // Rows pass both an id and a number, and Routes.aftersaleDetail receives both. The
                // detail destination renders when either one is usable.
                AftersaleManageRoute(
                    { navController.popBackStack() },
                    { id, no -> navController.navigate(Routes.aftersaleDetail(id, no)) }
                )
            }
            // 联系售后
            composable("aftersale_contact") {
                AftersaleContactRoute({ navController.popBackStack() })
            }
            // 退款确认：点行进售后详情
            composable("refund_confirm") {
                // Uses the same row-to-detail wiring as aftersale management.
                RefundConfirmRoute(
                    { navController.popBackStack() },
                    { id, no -> navController.navigate(Routes.aftersaleDetail(id, no)) }
                )
            }
            // 直属批发会员列表
            composable("direct_wholesale") { WholesaleMemberListRoute(WholesaleMemberListType.DIRECT, { navController.popBackStack() }) }
            // 团队批发会员列表
            composable("team_wholesale") { WholesaleMemberListRoute(WholesaleMemberListType.TEAM, { navController.popBackStack() }) }
            // 收货地址列表
            composable("address_list") {
                // Add calls Routes.addressEdit() without an id, which the edit destination reads
                // as its -1 default and treats as a new address. Edit passes the row's id.
                AddressListRoute(
                    { navController.popBackStack() },
                    { navController.navigate(Routes.addressEdit()) },
                    { id -> navController.navigate(Routes.addressEdit(id)) }
                )
            }
            // 地址编辑（id 缺省或 ≤0 为新建）
            composable("address_edit?id={id}", arguments = listOf(
                navArgument("id") { type = NavType.IntType; defaultValue = -1 }
            )) { entry ->
                val id = entry.arguments?.getInt("id")?.takeIf { it > 0 }
                // Save and back both just pop, so the list below shows again. The edit page gets
                // null for a new address.
                AddressEditRoute(id, { navController.popBackStack() }, { navController.popBackStack() })
            }
            // 订单收货地址修改，携原订单地址预填
            composable(
                "order_address_edit?orderId={orderId}&orderNo={orderNo}&name={name}&mobile={mobile}&province={province}&city={city}&district={district}&address={address}",
                arguments = listOf(
                    navArgument("orderId") { type = NavType.IntType; defaultValue = -1 },
                    navArgument("orderNo") { type = NavType.StringType; defaultValue = "" },
                    navArgument("name") { type = NavType.StringType; defaultValue = "" },
                    navArgument("mobile") { type = NavType.StringType; defaultValue = "" },
                    navArgument("province") { type = NavType.StringType; defaultValue = "" },
                    navArgument("city") { type = NavType.StringType; defaultValue = "" },
                    navArgument("district") { type = NavType.StringType; defaultValue = "" },
                    navArgument("address") { type = NavType.StringType; defaultValue = "" }
                )
            ) { entry ->
                val args = entry.arguments
                // orderId and orderNo follow the sentinel rule used elsewhere, so -1 and blank
                // become null. The address fields default to "", so a missing prefill shows as an
                // empty field rather than null.
                val orderId = args?.getInt("orderId")?.takeIf { it > 0 }
                val orderNo = args?.getString("orderNo")?.takeIf { it.isNotBlank() }
                // Both callbacks pop, so cancelling and saving each return to the order page that
                // opened this form.
                OrderAddressEditRoute(
                    orderId,
                    orderNo,
                    args?.getString("name").orEmpty(),
                    args?.getString("mobile").orEmpty(),
                    args?.getString("province").orEmpty(),
                    args?.getString("city").orEmpty(),
                    args?.getString("district").orEmpty(),
                    args?.getString("address").orEmpty(),
                    { navController.popBackStack() },
                    { navController.popBackStack() }
                )
            }
            composable("settings") {
                // The callbacks are positional in SettingsRoute's order: back, change mobile,
                // change password, user agreement, privacy policy, switch account, deregister and
                // logout. popUpTo(0) inclusive is the idiom this file uses, as the session-expiry
                // collector does, to leave login as the only entry.
                SettingsRoute(
                    { navController.popBackStack() },
                    { navController.navigate("change_mobile") },
                    { navController.navigate("change_password") },
                    { navController.navigate(Routes.protocol("user_agreement")) },
                    { navController.navigate(Routes.protocol("privacy_policy")) },
                    { navController.navigate("switch_account") },
                    { navController.navigate("deregister_agreement") },
                    {
                        // 退出登录后回登录页并清空返回栈
                        navController.navigate("login") { popUpTo(0) { inclusive = true } }
                    }
                )
            }
            composable("change_mobile") {
                // Back and success both pop, so a successful mobile change returns to settings
                // without a forced re-login.
                ChangeMobileRoute(
                    { navController.popBackStack() },
                    { navController.popBackStack() }
                )
            }
            composable("change_password") {
                // Unlike change_mobile, a successful password change empties the stack and opens
                // login, so the user must sign in again.
                ChangePasswordRoute(
                    { navController.popBackStack() },
                    { navController.navigate("login") { popUpTo(0) { inclusive = true } } }
                )
            }

            // 确认邀请
            composable("invite_confirm") { InviteConfirmRoute({ navController.popBackStack() }) }
            // 邀请好友
            composable("invite_friends") { InviteFriendsRoute({ navController.popBackStack() }) }
            // There are four callbacks. Back pops. An account switched in place rebuilds mine by
            // popping it inclusively. Another path goes to plain login with the stack emptied.
            // Adding an account goes through login_add, whose Back returns here.
            composable("switch_account") { SwitchAccountRoute({ navController.popBackStack() }, { navController.navigate("mine") { popUpTo("mine") { inclusive = true } } }, {
                navController.navigate("login") { popUpTo(0) { inclusive = true } } }, { navController.navigate("login_add") }
            ) }
            // 实名认证
            composable("realname") { RealnameRoute({ navController.popBackStack() }, { navController.popBackStack() }) }
        }

        // 未同意隐私协议且不在协议页时弹出同意框；已同意则检查版本更新
        if (showPrivacyDialog) {
            // Accept writes the preference before updating the state, so the choice is stored
            // across launches, and the recomposition then hides the dialog and shows
            // VersionUpdateHost. Decline finishes every activity in the task through
            // finishAffinity. The two links open a protocol page, which hides the dialog until the
            // user comes back.
            PrivacyConsentDialog(
                {
                    prefs.privacyConsentAccepted = true
                    privacyAccepted.value = true
                },
                { activity?.finishAffinity() },
                { navController.navigate(Routes.protocol("user_agreement")) },
                { navController.navigate(Routes.protocol("privacy_policy")) }
            )
        } else if (privacyAccepted.value) {
            // The update host appears only after consent. While consent is pending and a protocol
            // page is open, neither the dialog nor the update host is shown.
            VersionUpdateHost()
        }
    }
}

// Switches to a bottom tab, keeping each tab's state; unknown tabs only show a toast.
internal fun navigateMainTab(
    context: Context,
    navController: NavHostController,
    tab: String
) {
    // Only these five labels reach navigation, so the labels the tab bars pass to their handlers
    // must match these strings exactly.
    val targetRoute = when (tab) {
        "全部" -> "all_goods"
        "团品" -> "group_buy"
        "订单" -> "order"
        "数据" -> "data"
        "我的" -> "mine"
        else -> {
            AppToast.show(context, "$tab 功能开发中")
            return
        }
    }
    val currentRoute = navController.currentBackStackEntry?.destination?.route
    // Navigation is skipped only when the current destination is already the target tab. Example:
    // on order, tapping the order tab does nothing. On order_detail, the same tap navigates and
    // restores the saved order stack.
    if (!isMainTabRoute(currentRoute) || currentRoute?.substringBefore('?') != targetRoute) {
        // Popping to the graph's start destination with saveState stores the stack of the tab
        // being left. restoreState brings back the target tab's stored stack if it has one, and
        // launchSingleTop keeps a second copy of the target from being pushed.
        navController.navigate(targetRoute) {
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
    // The remember key is the order entry composing this function, so the lookup runs once per
    // entry. getBackStackEntry throws when no such entry is on the stack, but here it is called
    // from inside the order entry itself.
    val orderBackStackEntry = remember(backStackEntry) {
        navController.getBackStackEntry("order")
    }
    // 0 is the initial value and means no deletion has been seen. Order detail writes a
    // millisecond timestamp under this key before popping. collectAsStateWithLifecycle collects
    // only while the lifecycle is at least started, so the latest value is read when the tab shows
    // again.
    val orderDeleted by orderBackStackEntry.savedStateHandle
        .getStateFlow("orderDeleted", 0L)
        .collectAsStateWithLifecycle()
    val onTabSelected = { tab: String ->
        navigateMainTab(context, navController, tab)
    }
    // Either identifier may be null. The detail destination renders only when at least one of them
    // is usable.
    val onOrderDetail = { orderId: Int?, orderSn: String? ->
        navController.navigate(Routes.orderDetail(orderId, orderSn))
    }
    val onAftersaleApply = { orderId: Int ->
        navController.navigate(Routes.aftersaleApply(orderId))
    }
    val onAftersaleDetail = { aftersaleId: Int ->
        navController.navigate(Routes.aftersaleDetail(aftersaleId))
    }
    // The eight fields are forwarded unchanged to Routes.orderAddressEdit, so the order address
    // form opens prefilled with the order's current address.
    val onAddressEdit = { orderId: Int?, orderSn: String?, buyerName: String,
        mobile: String, province: String, city: String, district: String, street: String ->
        navController.navigate(
            Routes.orderAddressEdit(orderId, orderSn, buyerName, mobile, province, city, district, street)
        )
    }
    val onReportEdit = { orderId: Int, orderNo: String ->
        navController.navigate(Routes.reportOrderEdit(orderId, orderNo))
    }
    // Arguments are positional in OrderRoute's order. orderDeleted is passed as a Long read from
    // state, so OrderRoute recomposes whenever a new deletion timestamp arrives.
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
