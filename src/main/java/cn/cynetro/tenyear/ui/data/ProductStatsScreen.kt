package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.WholesaleProductStatItem
import cn.cynetro.tenyear.ui.components.nearEnd
import cn.cynetro.tenyear.util.MediaUrl
import coil.compose.AsyncImage

@Composable
fun ProductStatsRoute(onBack: () -> Unit, viewModel: ProductStatsViewModel = viewModel()) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        val toast = ProductStatsRouteToast(context)
        viewModel.events.collect { toast.handle(it) }
    }
    val listState = rememberLazyListState()
    // Re-keyed on every state, so the collector reads the current hasMore.
    LaunchedEffect(state) {
        snapshotFlow { listState.nearEnd() }.collect(ProductStatsLoadMoreCollector(state, viewModel::loadMore))
    }
    WholesaleReportPage(
        DataMenuKey.PRODUCT_QUERY.title, onBack, state.user,
        state.dateQuick, state.dateFrom, state.dateTo, state.showDatePicker, state.showSwitchSheet,
        onShowDatePicker = viewModel::showDatePicker,
        onPickDates = viewModel::selectDateRange,
        onShowSwitchSheet = viewModel::showSwitchSheet,
        onSwitch = viewModel::onSwitchWholesale,
        onThisMonth = viewModel::selectThisMonth,
        onLastMonth = viewModel::selectLastMonth,
    ) {
        LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
            val list = state.items
            val row = ProductStatsItemContent(list)
            items(
                count = list.size,
                key = ProductStatsItemsKeyAt({ it.goodsId ?: it.hashCode() }, list),
                contentType = ProductStatsItemsContentTypeAt(ProductStatsItemsNullContentType, list),
            ) { index -> row.Content(this, index) }
            if (list.isEmpty()) item { ListPlaceholder(state.loading, state.errorMessage ?: "暂无商品数据") }
            if (state.loadingMore) item { ListPlaceholder(true, "") }
        }
    }
}

/** One product: cover, title, then its order count, amount and freight. */
@Composable
internal fun ProductStatRow(item: WholesaleProductStatItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = MediaUrl.resolve(item.cover),
            contentDescription = item.title,
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title.orEmpty(),
                color = TitleText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "单数 ${item.orderCount ?: 0}  ·  金额 ${formatProductMoney(item.amount)}  ·  运费 ${formatProductMoney(item.freight)}",
                color = SubText,
                fontSize = 12.sp
            )
        }
    }
}
