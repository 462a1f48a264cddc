/*
 * Shows the wholesale summary report, plus the detail row that other reports reuse.
 * WholesaleSummaryRoute collects state and one-shot events from its view model and passes the date
 * and switch callbacks to the shared report page. It lays out a summary card and a clickable
 * header that toggles the details. Only when the details are expanded does it add the detail rows,
 * with empty and loading-more placeholders. Scrolling near the end goes to a collector built from
 * the current state, which may call loadMoreDetails. DetailRow draws one WholesaleDetailItem, and
 * DetailMetric stacks a value over its label.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.WholesaleDetailItem
import cn.cynetro.tenyear.ui.components.nearEnd

@Composable
fun WholesaleSummaryRoute(onBack: () -> Unit, viewModel: WholesaleSummaryViewModel = viewModel()) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // One collector runs for the composable's lifetime. Each event is handled with the context
    // captured at composition.
    LaunchedEffect(Unit) { viewModel.events.collect { handleWholesaleSummaryEvent(context, it) } }
    val listState = rememberLazyListState()
    // Re-keyed on every state, so the collector reads the current expanded/hasMore flags.
    LaunchedEffect(state) {
        snapshotFlow { listState.nearEnd() }.collect(WholesaleDetailsLoadCollector(state, viewModel::loadMoreDetails))
    }
    WholesaleReportPage(
        DataMenuKey.WHOLESALE_SUMMARY.title, onBack, state.user,
        state.dateQuick, state.dateFrom, state.dateTo, state.showDatePicker, state.showSwitchSheet,
        onShowDatePicker = viewModel::showDatePicker,
        onPickDates = viewModel::selectDateRange,
        onShowSwitchSheet = viewModel::showSwitchSheet,
        onSwitch = viewModel::onSwitchWholesale,
        onThisMonth = viewModel::selectThisMonth,
        onLastMonth = viewModel::selectLastMonth,
    ) {
        LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
            item { SummaryBlockCard(state.summary, viewModel::onMetricTip) }
            item {
                // The whole header row toggles the details. Because clickable comes before
                // padding, the padded area responds to taps too.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = viewModel::toggleDetailsExpanded)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("明细（${state.detailsTotal}）", modifier = Modifier.weight(1f), color = TitleText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    Text(if (state.detailsExpanded) "收起" else "展开", color = SubText, fontSize = 13.sp)
                }
                HorizontalDivider(thickness = 0.5.dp, color = LineColor)
            }
            // While collapsed, no detail rows, empty placeholder or loading-more row are emitted,
            // only the summary and header.
            if (state.detailsExpanded) {
                val list = state.detailItems
                val row = WholesaleSummaryItemContent(list)
                items(
                    count = list.size,
                    key = wholesaleSummaryItemsKeyAt({ it.inviteCode ?: it.hashCode() }, list),
                    contentType = wholesaleSummaryItemsContentTypeAt(wholesaleSummaryItemsNoContentType, list),
                ) { index -> row(this, index) }
                // An empty list shows the loading form while details load, and the empty-details
                // text otherwise.
                if (list.isEmpty()) item { ListPlaceholder(state.detailsLoading, "暂无明细") }
                if (state.loadingMore) item { ListPlaceholder(true, "") }
            }
        }
    }
}

/** One detail row: who (nickname, level, invite code), then orders, submitted amount and brand discount. */
@Composable
internal fun DetailRow(item: WholesaleDetailItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Text(
            text = item.nickname.orEmpty().ifBlank { "—" },
            color = TitleText,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Null parts are dropped, so " · " only joins the values present.
        Text(
            text = listOfNotNull(item.levelText, item.inviteCode).joinToString(" · "),
            color = SubText,
            fontSize = 12.sp
        )
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            // The three metrics have equal weight, so each takes a third of the row width.
            DetailMetric("单数", formatWholesaleCount(item.orderCount), Modifier.weight(1f))
            DetailMetric("上交金额", formatWholesaleMoney(item.amountSubmit), Modifier.weight(1f))
            DetailMetric("品牌优惠", formatWholesaleMoney(item.brandDiscount), Modifier.weight(1f))
        }
    }
}

@Composable
private fun DetailMetric(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        // A single line keeps a long formatted value from pushing its label down.
        Text(text = value, color = TitleText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Text(text = label, color = SubText, fontSize = 12.sp)
    }
}
