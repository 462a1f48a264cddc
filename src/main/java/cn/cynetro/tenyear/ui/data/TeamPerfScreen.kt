/*
 * Shows the team-performance report. TeamPerfRoute collects the view model's state and one-shot
 * events, and draws them inside the shared wholesale report page, which holds the date and switch
 * controls. A LaunchedEffect tracks whether the list is near its end and passes that to a
 * collector that may call loadMore. While loading or with no data, only a placeholder row shows.
 * Otherwise the list shows the summary card, a member-count header, one row per detail item, and a
 * trailing spinner while another page loads. TeamPerfDetailRow reuses the summary screen's
 * DetailRow.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.WholesaleDetailItem
import cn.cynetro.tenyear.ui.components.nearEnd

@Composable
fun TeamPerfRoute(onBack: () -> Unit, viewModel: TeamPerfViewModel = viewModel()) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, so one collector lasts as long as the composable. Each event goes to a toast
    // handler built from the context captured at composition.
    LaunchedEffect(Unit) {
        val toast = TeamPerfRouteToastHandler(context)
        viewModel.events.collect { toast.handle(it) }
    }
    val listState = rememberLazyListState()
    // Re-keyed on every state, so the collector reads the current hasMoreDetails.
    LaunchedEffect(state) {
        snapshotFlow { listState.nearEnd() }.collect(TeamPerfScreenLoadMoreCollector(state, viewModel::loadMore))
    }
    WholesaleReportPage(
        DataMenuKey.TEAM_PERFORMANCE.title, onBack, state.user,
        state.dateQuick, state.dateFrom, state.dateTo, state.showDatePicker, state.showSwitchSheet,
        onShowDatePicker = viewModel::showDatePicker,
        onPickDates = viewModel::selectDateRange,
        onShowSwitchSheet = viewModel::showSwitchSheet,
        onSwitch = viewModel::onSwitchWholesale,
        onThisMonth = viewModel::selectThisMonth,
        onLastMonth = viewModel::selectLastMonth,
    ) {
        LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
            if (state.loading || state.isEmptyData) {
                // A set error message replaces the empty-data text. While loading, the placeholder
                // shows its loading form.
                item { ListPlaceholder(state.loading, state.errorMessage ?: "该时段团队暂无业绩") }
            } else {
                item { SummaryBlockCard(state.summary, viewModel::onMetricTip) }
                item {
                    Text(
                        "成员明细（${state.detailsTotal}）",
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                        color = TitleText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    HorizontalDivider(thickness = 0.5.dp, color = LineColor)
                }
                val list = state.detailItems
                val row = TeamPerfScreenItemContent(list)
                // The key is the invite code, or the item's hashCode when that is null. LazyColumn
                // needs these keys to be distinct within the list.
                items(
                    count = list.size,
                    key = TeamPerfScreenItemsKeyLookup({ it.inviteCode ?: it.hashCode() }, list),
                    contentType = TeamPerfScreenItemsContentType(TeamPerfScreenItemsNullContentType, list),
                ) { index -> row(this, index) }
                // This trailing spinner row is added only while a further page is loading.
                if (state.loadingMore) item { ListPlaceholder(true, "") }
            }
        }
    }
}

/** A team-performance detail row shows the same fields as the summary's detail row. */
@Composable
internal fun TeamPerfDetailRow(item: WholesaleDetailItem) {
    DetailRow(item = item)
}
