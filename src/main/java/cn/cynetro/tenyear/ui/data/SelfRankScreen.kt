package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.WholesaleLevelOption
import cn.cynetro.tenyear.data.model.WholesaleRankItem
import cn.cynetro.tenyear.ui.components.UserAvatar
import cn.cynetro.tenyear.ui.components.nearEnd

@Composable
fun SelfRankRoute(onBack: () -> Unit, viewModel: SelfRankViewModel = viewModel()) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    LaunchedEffect(Unit) { viewModel.events.collect { handleSelfRankEvent(context, it) } }
    val listState = rememberLazyListState()
    // Re-keyed on every state, so the collector reads the current hasMore.
    LaunchedEffect(state) {
        snapshotFlow { listState.nearEnd() }.collect(SelfRankLoadMoreCollector(state, viewModel::loadMore))
    }
    WholesaleReportPage(
        DataMenuKey.SELF_SALES_RANK.title, onBack, state.user,
        state.dateQuick, state.dateFrom, state.dateTo, state.showDatePicker, state.showSwitchSheet,
        onShowDatePicker = viewModel::showDatePicker,
        onPickDates = viewModel::selectDateRange,
        onShowSwitchSheet = viewModel::showSwitchSheet,
        onSwitch = viewModel::onSwitchWholesale,
        onThisMonth = viewModel::selectThisMonth,
        onLastMonth = viewModel::selectLastMonth,
    ) {
        // The app's own "all levels" choice (code "") comes first.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            (listOf(WholesaleLevelOption("", "所有级别")) + state.levelOptions).forEach { option ->
                val code = option.code.orEmpty()
                FilterChip(
                    selected = code == state.selectedLevelCode,
                    onClick = { viewModel.selectLevel(code) },
                    label = { Text(option.label.orEmpty()) },
                )
            }
        }
        HorizontalDivider(thickness = 0.5.dp, color = LineColor)
        LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
            val list = state.items
            items(
                count = list.size,
                key = SelfRankItemKey({ index, item -> "${index}_${item.userId}" }, list),
                contentType = SelfRankContentType(list),
            ) { index -> SelfRankListItem(list, index) }
            if (list.isEmpty()) item { ListPlaceholder(state.loading, state.errorMessage ?: "暂无排行数据") }
            if (state.loadingMore) item { ListPlaceholder(true, "") }
        }
    }
}

/** One ranked wholesaler: rank, avatar, nickname with invite code and level, then sales and orders. */
@Composable
internal fun SelfRankItemRow(item: WholesaleRankItem, rank: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = rank.toString(),
            modifier = Modifier.width(36.dp),
            color = SubText,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        UserAvatar(avatarUrl = item.avatar, size = 40.dp)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.nickname.orEmpty().ifBlank { "—" },
                color = TitleText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = listOfNotNull(item.inviteCode, item.levelBadge).joinToString(" · "),
                color = SubText,
                fontSize = 12.sp
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = formatWholesaleMoney(item.salesAmount),
                color = TitleText,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "${formatWholesaleCount(item.orderCount)}单",
                color = SubText,
                fontSize = 12.sp
            )
        }
    }
}
