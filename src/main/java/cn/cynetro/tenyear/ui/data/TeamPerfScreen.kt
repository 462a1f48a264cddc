package cn.cynetro.tenyear.ui.data

import androidx.compose.runtime.Composable
import cn.cynetro.tenyear.data.model.WholesaleDetailItem

@Composable
fun TeamPerfRoute(onBack: () -> Unit) {}

/** A team-performance detail row shows the same fields as the summary's detail row. */
@Composable
internal fun TeamPerfDetailRow(item: WholesaleDetailItem) {
    DetailRow(item = item)
}
