/*
 * Builds the mine tab. A pull-to-refresh list shows a header and a menu of rows above the bottom
 * tab bar, all fed from the view model's state. The route collects state with the lifecycle and
 * hands one-time events to handleMineEvent. It calls refresh on pull and on each ON_RESUME through
 * a lifecycle observer. MineHeader shows the user and three counts, CountCell lays out one count,
 * and MenuRow draws one row with its divider.
 */
package cn.cynetro.tenyear.ui.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.AssignmentReturn
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.CurrencyExchange
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HowToReg
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.R
import cn.cynetro.tenyear.ui.components.MainBottomTabBar
import cn.cynetro.tenyear.ui.components.UserAvatar

/**
 * Light grey page background, seen below the last menu row.
 */
private val PageBg = Color(0xFFF5F5F5)
/**
 * Dark colour for menu titles and icon tints.
 */
private val TitleText = Color(0xFF222222)

/**
 * The mine tab: eleven navigations, then the bottom tab bar's handler.
 */
@Composable
fun MineRoute(
    onSettings: () -> Unit,
    onInviteConfirm: () -> Unit,
    onInviteFriends: () -> Unit,
    onAddressList: () -> Unit,
    onAftersaleManage: () -> Unit,
    onAftersaleContact: () -> Unit,
    onRefundConfirm: () -> Unit,
    onExportTaskList: () -> Unit,
    onDirectWholesale: () -> Unit,
    onTeamWholesale: () -> Unit,
    onRealname: () -> Unit,
    onTabClick: (String) -> Unit,
    viewModel: MineViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Runs once per entry into composition, so events are collected for as long as the route stays
    // on screen.
    LaunchedEffect(Unit) {
        viewModel.events.collect { handleMineEvent(context, it) }
    }
    // Refreshes profile and counts each time the page comes back to the front.
    DisposableEffect(lifecycleOwner) {
        // addObserver replays events up to the current state, so when the owner is already resumed
        // ON_RESUME arrives at once and the first refresh happens on attach.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect must end with a disposal result; it is disposed when the route leaves
        // composition or when a new lifecycleOwner restarts the effect.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // Must match actions below in order and length: the entry at index 2, 邀请好友, pairs with
    // actions[2], onInviteFriends. Both lists hold eleven entries, and a shorter actions list
    // would throw when a row is drawn.
    val menus = listOf(
        MenuItem(Icons.Outlined.Settings, "设置"),
        MenuItem(Icons.Outlined.HowToReg, "邀请确认"),
        MenuItem(Icons.Outlined.PersonAdd, "邀请好友"),
        MenuItem(Icons.Outlined.LocationOn, "收货地址"),
        MenuItem(Icons.AutoMirrored.Outlined.AssignmentReturn, "售后管理"),
        MenuItem(Icons.Outlined.SupportAgent, "联系售后"),
        MenuItem(Icons.Outlined.CurrencyExchange, "退款确认"),
        MenuItem(Icons.Outlined.FileDownload, "导出任务"),
        MenuItem(Icons.Outlined.People, "直属批发"),
        MenuItem(Icons.Outlined.Groups, "团队批发"),
        MenuItem(Icons.Outlined.VerifiedUser, "实名认证"),
    )
    val actions = listOf(
        onSettings, onInviteConfirm, onInviteFriends, onAddressList, onAftersaleManage, onAftersaleContact,
        onRefundConfirm, onExportTaskList, onDirectWholesale, onTeamWholesale, onRealname,
    )
    Column(modifier = Modifier.fillMaxSize().background(PageBg)) {
        // Weight 1 gives the refresh area all the height left after the tab bar. isRefreshing
        // follows state.loading, so the indicator also shows for refreshes on resume.
        PullToRefreshBox(
            isRefreshing = state.loading,
            onRefresh = viewModel::refresh,
            modifier = Modifier.weight(1f),
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The header is one unkeyed item ahead of the menu rows.
                item { MineHeader(state) }
                // The key lambda reads each entry's title, and the eleven titles all differ;
                // NullContentType yields null for any item.
                items(
                    count = menus.size,
                    key = ItemKeyAt({ (it as MenuItem).title }, menus),
                    contentType = ItemContentTypeAt(NullContentType, menus),
                ) { index ->
                    MenuRow(menus[index], actions[index])
                }
            }
        }
        // Sits below the weighted refresh area, so it stays at the bottom and does not scroll with
        // the list.
        MainBottomTabBar(currentTab = "我的", onTabClick = onTabClick)
    }
}

/** Header art with avatar, nickname, level and invite code, then the three counts. */
@Composable
private fun MineHeader(state: MineUiState) {
    // user may be null, and each text below then falls back: level to --, invite code to empty
    // after its label.
    val user = state.user
    Box(modifier = Modifier.fillMaxWidth()) {
        // matchParentSize does not size the Box, so the art stretches to the column's height,
        // status bar padding included, rather than to the image's own size.
        Image(
            painter = painterResource(R.drawable.my_header_bck),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )
        Column(modifier = Modifier.statusBarsPadding().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                UserAvatar(avatarUrl = user?.avatar, size = 60.dp)
                Spacer(Modifier.width(12.dp))
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null or blank nickname falls back to mobile; with both missing the
                        // line is empty.
                        Text(
                            text = user?.nickname.orEmpty().ifBlank { user?.mobile.orEmpty() },
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = user?.displayLevelName() ?: "--",
                            color = Color.White,
                            fontSize = 12.sp,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = "邀请码：" + user?.inviteCode.orEmpty(),
                        color = Color.White,
                        fontSize = 13.sp,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // Each cell has weight 1, so the three split the width into equal thirds.
            Row(modifier = Modifier.fillMaxWidth()) {
                CountCell(state.stats.directCount, "直属批发", Modifier.weight(1f))
                CountCell(state.stats.teamCount, "团队批发", Modifier.weight(1f))
                CountCell(state.stats.inviteCount, "待审邀请", Modifier.weight(1f))
            }
        }
    }
}

/**
 * Shows the count above its label, centred within the width the caller gives through modifier.
 */
@Composable
private fun CountCell(count: Int, label: String, modifier: Modifier) {
    // Merged, so a count is read out with its label.
    Column(modifier = modifier.semantics(mergeDescendants = true) {}, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = count.toString(), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(text = label, color = Color.White, fontSize = 12.sp)
    }
}

@Composable
private fun MenuRow(item: MenuItem, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row takes taps, not just its content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(item.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = TitleText)
        Spacer(Modifier.width(12.dp))
        Text(text = item.title, modifier = Modifier.weight(1f), color = TitleText, fontSize = 15.sp)
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null, tint = Color(0xFFBBBBBB))
    }
    // The 50dp start inset is 16dp padding plus the 22dp icon plus the 12dp spacer, so the divider
    // starts under the title text; LineColor is the internal colour declared with the wholesale
    // member list.
    HorizontalDivider(modifier = Modifier.padding(start = 50.dp), thickness = 0.5.dp, color = LineColor)
}
