/*
 * Shows a sales-statistics dashboard. DataRoute collects the view model's uiState in a
 * lifecycle-aware way and hands it to the stateless DataScreen. It also relays each one-off event
 * from viewModel.events to handleDataPageEvent, along with the navigation callbacks. DataScreen
 * draws period tabs, a net-income header, three stat sections, a menu list and the bottom tab bar.
 * Taps flow back through callbacks to the view model, which emits new state or events. Every
 * displayed value goes through a formatter that receives state.amountVisible, so one toggle
 * controls how counts and amounts are rendered.
 */
package cn.cynetro.tenyear.ui.data

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ManageSearch
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Leaderboard
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.StatsPeriod
import cn.cynetro.tenyear.ui.components.MainBottomTabBar
import kotlinx.coroutines.flow.collectLatest

/**
 * Colors reused across the tabs, cards and header; BrandRed marks both the selected-tab underline
 * and the net-income figure.
 */
private val BrandRed = Color(0xFFF43636)
private val PageBg = Color(0xFFF5F6F8)
private val CardWhite = Color(0xFFFFFFFF)
private val LabelText = Color(0xFF999999)
private val LineGray = Color(0xFFEEEEEE)

/**
 * A section theme pairs an accent, used only for the small bar before the section title, with a
 * pale background used for every stat card in that section.
 */
private val SelfSalesTheme = DataSectionTheme(
    accent = BrandRed,
    valueBg = Color(0xFFFFF5F5),
)

private val TeamDataTheme = DataSectionTheme(
    accent = Color(0xFF36B35A),
    valueBg = Color(0xFFF0FAF4),
)

private val LargeTeamTheme = DataSectionTheme(
    accent = Color(0xFFFF9800),
    valueBg = Color(0xFFFFF8ED),
)

/**
 * Stateful entry point. The viewModel parameter defaults to the instance scoped to the nearest
 * ViewModelStoreOwner, so repeated compositions share one DataViewModel.
 */
@Composable
fun DataRoute(
    onTabClick: (String) -> Unit,
    onOpenWholesaleSummary: () -> Unit,
    onOpenProductStats: () -> Unit,
    onOpenSelfRank: () -> Unit,
    onOpenSalesTop: () -> Unit,
    onOpenTeamPerf: () -> Unit,
    viewModel: DataViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so updates made in the background
    // are rendered only once the screen is visible again.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, the collector starts once when DataRoute enters composition and is not
    // restarted on recomposition. It keeps the context and callbacks captured at that time, so
    // later lambdas from the caller do not reach it.
    LaunchedEffect(Unit) {
        // With collectLatest, if a new event arrives while handling of the previous one is still
        // suspended, that earlier handling is cancelled.
        viewModel.events.collectLatest { event ->
            handleDataPageEvent(
                event = event,
                context = context,
                onOpenWholesaleSummary = onOpenWholesaleSummary,
                onOpenProductStats = onOpenProductStats,
                onOpenSelfRank = onOpenSelfRank,
                onOpenSalesTop = onOpenSalesTop,
                onOpenTeamPerf = onOpenTeamPerf,
            )
        }
    }
    // Method references keep DataScreen free of the view model, so it can be driven by any
    // DataUiState and callbacks.
    DataScreen(
        state = state,
        onRefresh = viewModel::refresh,
        onToggleAmountVisible = viewModel::toggleAmountVisible,
        onSelectPeriod = viewModel::selectPeriod,
        onMenuClick = viewModel::onMenuClick,
        onTabClick = onTabClick,
    )
}

/**
 * Stateless screen: everything shown comes from state, and every interaction is reported through a
 * callback rather than handled here.
 */
@Composable
fun DataScreen(
    state: DataUiState,
    onRefresh: () -> Unit,
    onToggleAmountVisible: () -> Unit,
    onSelectPeriod: (StatsPeriod) -> Unit,
    onMenuClick: (DataMenuKey) -> Unit,
    onTabClick: (String) -> Unit,
) {
    // Runs before the layout so the status-bar icon style is applied whenever this screen
    // composes.
    DataScreenStatusBar()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBg)
            .navigationBarsPadding(),
    ) {
        // 周期 tab 紧贴状态栏白底、下方细分隔线。
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(CardWhite)
                .statusBarsPadding(),
        ) {
            // Tabs and their divider appear only once periods exist. The white column still
            // applies status-bar padding, so the area under the status bar stays white even when
            // it is empty.
            if (state.periods.isNotEmpty()) {
                PeriodTabs(
                    periods = state.periods,
                    selectedKey = state.selectedPeriodKey,
                    onSelect = onSelectPeriod,
                )
                HorizontalDivider(thickness = 0.6.dp, color = LineGray)
            }
        }

        // The indicator spins only for a reload with periods already present: loading=true with an
        // empty periods list gives isRefreshing=false. weight(1f) gives this box all height left
        // between the tab header and the bottom bar, which keeps the bottom bar pinned.
        PullToRefreshBox(
            isRefreshing = state.loading && state.periods.isNotEmpty(),
            onRefresh = onRefresh,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // The scrollable column sits inside PullToRefreshBox so that overscrolling at the top
            // starts the refresh gesture.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 12.dp),
            ) {
                // The amount string and the eye icon both follow amountVisible, so they always
                // change together.
                NetIncomeHeader(
                    amount = formatNetIncome(state.netIncome, state.amountVisible),
                    visible = state.amountVisible,
                    onToggleVisible = onToggleAmountVisible,
                )
                Spacer(Modifier.height(12.dp))

                // Four items become two rows of two; list order decides grid position, left column
                // first.
                DataStatsSection(
                    title = "自销收益",
                    theme = SelfSalesTheme,
                    items =
                        listOf(
                            DataStatItem(formatDataCount(state.selfSales.orderCount, state.amountVisible), "单数"),
                            DataStatItem(formatDataAmount(state.selfSales.expectedBrandDiscount, state.amountVisible), "应收品牌折扣"),
                            DataStatItem(formatDataAmount(state.selfSales.salesAmount, state.amountVisible), "销售额"),
                            DataStatItem(formatDataAmount(state.selfSales.priceDiff, state.amountVisible), "差价"),
                        ),
                )
                Spacer(Modifier.height(12.dp))

                // Five items chunk into rows of 2, 2 and 1, so "上交金额" is alone on the last row, at
                // half width.
                DataStatsSection(
                    title = "团队数据",
                    theme = TeamDataTheme,
                    items =
                        listOf(
                            DataStatItem(formatDataCount(state.teamData.orderCount, state.amountVisible), "单数"),
                            DataStatItem(formatDataAmount(state.teamData.payableBrandDiscount, state.amountVisible), "应付品牌折扣"),
                            DataStatItem(formatDataAmount(state.teamData.salesAmount, state.amountVisible), "销售额"),
                            DataStatItem(formatDataAmount(state.teamData.priceDiff, state.amountVisible), "差价"),
                            DataStatItem(formatDataAmount(state.teamData.submitAmount, state.amountVisible), "上交金额"),
                        ),
                )
                Spacer(Modifier.height(12.dp))

                // The order makes each row pair a count with an amount: total orders beside
                // submitted amount, valid orders beside valid amount.
                DataStatsSection(
                    title = "大团队数据",
                    theme = LargeTeamTheme,
                    items =
                        listOf(
                            DataStatItem(formatDataCount(state.largeTeamData.totalOrderCount, state.amountVisible), "总单数"),
                            DataStatItem(formatDataAmount(state.largeTeamData.submitAmount, state.amountVisible), "上交金额"),
                            DataStatItem(formatDataCount(state.largeTeamData.validOrderCount, state.amountVisible), "有效单数"),
                            DataStatItem(formatDataAmount(state.largeTeamData.validAmount, state.amountVisible), "有效金额"),
                        ),
                )
                Spacer(Modifier.height(12.dp))

                // Menu taps only report a DataMenuKey; navigation happens when the view model
                // emits an event back to DataRoute.
                DataMenuSection(onMenuClick = onMenuClick)

                Spacer(Modifier.height(4.dp))
            }
        }

        // Passes "数据" as the current tab so the bar highlights this screen; other tab taps go
        // straight to the caller.
        MainBottomTabBar(currentTab = "数据", onTabClick = onTabClick)
    }
}

/**
 * SideEffect runs after every successful composition, so dark status-bar icons are reapplied on
 * each recomposition. Edit mode is skipped. Outside it, the view's context must itself be an
 * Activity, or the cast throws.
 */
@Composable
private fun DataScreenStatusBar() {
    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect {
            WindowCompat.getInsetsController((view.context as Activity).window, view)
                .isAppearanceLightStatusBars = true
        }
    }
}

/**
 * One equal-width tab per period, with the selected tab in a bolder, darker style and marked by a
 * short red underline.
 */
@Composable
private fun PeriodTabs(
    periods: List<StatsPeriod>,
    selectedKey: String?,
    onSelect: (StatsPeriod) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Each tab gets weight 1, so more periods mean narrower tabs, and single-line text then
        // ellipsizes.
        periods.forEach { period ->
            val selected = period.selectionKey() == selectedKey
            // The label is used unless it is null or blank; then the date is shown. If both are
            // missing, the tab text is empty but still clickable.
            val text = period.label.orEmpty().ifBlank { period.date.orEmpty() }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onSelect(period) }
                    .padding(horizontal = 2.dp, vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = text,
                    color = if (selected) TitleText else SubText,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Every tab keeps a 3dp underline box, zero-width when unselected, so all tabs
                // have the same height and line up under the Bottom-aligned row.
                Spacer(Modifier.height(6.dp))
                // 底部下划线指示选中项
                Box(
                    modifier = Modifier
                        .width(if (selected) 24.dp else 0.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (selected) BrandRed else Color.Transparent),
                )
            }
        }
    }
}

/**
 * Large red amount over a label row. Tapping anywhere on that row, the label or the eye icon,
 * calls onToggleVisible; the amount itself does not react.
 */
@Composable
private fun NetIncomeHeader(
    amount: String,
    visible: Boolean,
    onToggleVisible: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFFFFF0F0), CardWhite),
                ),
            )
            .padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The amount arrives already formatted, masked or not, so this Text never checks
        // visibility.
        Text(
            text = amount,
            color = BrandRed,
            fontSize = 36.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.clickable(onClick = onToggleVisible),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "净收益",
                color = TitleText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.width(6.dp))
            // The icon shows the current state, open eye when visible, while contentDescription
            // names what a tap will do.
            Icon(
                imageVector = if (visible) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
                contentDescription = if (visible) "隐藏金额" else "显示金额",
                modifier = Modifier.size(18.dp),
                tint = SubText,
            )
        }
    }
}

/**
 * Card with an accent bar and title, then a two-column grid of StatCards that all share the
 * section theme.
 */
@Composable
private fun DataStatsSection(
    title: String,
    theme: DataSectionTheme,
    items: List<DataStatItem>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(CardWhite)
            .padding(horizontal = 16.dp, vertical = 16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(16.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(theme.accent),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = title,
                color = TitleText,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(14.dp))

        // chunked(2) splits items into pairs, and the last chunk holds one item when the count is
        // odd: 5 items give [2, 2, 1].
        val rows = items.chunked(2)
        rows.forEachIndexed { index, row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { item ->
                    StatCard(
                        value = item.value,
                        label = item.label,
                        theme = theme,
                        modifier = Modifier.weight(1f),
                    )
                }
                // A weighted spacer fills the missing column, so a lone card keeps half the width
                // instead of stretching across the row.
                if (row.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
            // Vertical gaps go only between rows, never after the last one, so the card's bottom
            // padding stays 16dp.
            if (index != rows.lastIndex) {
                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

/**
 * The caller's modifier comes first in the chain, so the row weight sets the card width before
 * clipping and background are applied.
 */
@Composable
private fun StatCard(
    value: String,
    label: String,
    theme: DataSectionTheme,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(theme.valueBg)
            .padding(horizontal = 12.dp, vertical = 14.dp),
    ) {
        Text(
            text = value,
            color = TitleText,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(6.dp))
        // The label may wrap to two lines, while the value stays on one line and ellipsizes, so
        // cards in a row can differ in height; Alignment.Top keeps their tops level.
        Text(
            text = label,
            color = LabelText,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/**
 * List order sets the display order; titles come from each DataMenuKey, so only the icon is chosen
 * here.
 */
@Composable
private fun DataMenuSection(onMenuClick: (DataMenuKey) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(CardWhite),
    ) {
        val menus =
            listOf(
                DataMenuKey.WHOLESALE_SUMMARY to Icons.Outlined.BarChart,
                DataMenuKey.PRODUCT_QUERY to Icons.AutoMirrored.Outlined.ManageSearch,
                DataMenuKey.SELF_SALES_RANK to Icons.Outlined.EmojiEvents,
                DataMenuKey.SALES_RANK to Icons.Outlined.Leaderboard,
                DataMenuKey.TEAM_PERFORMANCE to Icons.Outlined.AttachMoney,
            )
        // Each pair is destructured into key and icon; the key is captured in the click lambda, so
        // every row reports its own menu.
        menus.forEachIndexed { index, (key, icon) ->
            DataMenuRow(
                icon = icon,
                title = key.title,
                onClick = { onMenuClick(key) },
            )
            if (index != menus.lastIndex) {
                // The 50dp inset equals 16dp row padding plus 22dp icon plus 12dp spacer, so each
                // divider starts under the title text rather than the icon.
                HorizontalDivider(
                    modifier = Modifier.padding(start = 50.dp),
                    thickness = 0.6.dp,
                    color = LineGray,
                )
            }
        }
    }
}

/**
 * Full-width tappable row: a leading icon, a title that takes the free space, and a trailing
 * chevron.
 */
@Composable
private fun DataMenuRow(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both icons are decorative (null contentDescription), so accessibility services read only
        // the title.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color.Black,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) pushes the chevron to the end of the row whatever the title length.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = TitleText,
            fontSize = 15.sp,
        )
        Icon(
            imageVector = Icons.Outlined.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color(0xFFCCCCCC),
        )
    }
}
