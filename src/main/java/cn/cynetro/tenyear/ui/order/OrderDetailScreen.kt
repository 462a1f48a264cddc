/*
 * Renders one order's detail page: a header bar, then a spinner, an error view with retry, or the
 * detail cards plus a bottom action row, picked from the view model's uiState. OrderDetailRoute
 * collects that state and, in one LaunchedEffect, hands each one-off event to
 * handleOrderDetailEvent together with the navigation callbacks. Taps go back to the view model
 * through method references. The delete confirmation dialog is driven only by
 * state.showDeleteConfirm and state.deleting. OrderDetailContent builds the cards from
 * OrderDetailData, with DetailCard, DetailLine and CopyText supplying the shared card, label-value
 * and copy-link styling.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.OrderDetailData

/** 订单详情（含物流），按 orderId 或 orderNo 查询。 */
@Composable
fun OrderDetailRoute(
    orderId: Int?,
    orderNo: String?,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
    onApplyAftersale: (Int) -> Unit,
    onOpenAftersaleDetail: (Int) -> Unit,
    viewModel: OrderDetailViewModel = viewModel(
        factory = OrderDetailViewModelFactory(LocalContext.current.applicationContext as Application, orderId, orderNo),
    ),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so state
    // only updates while the screen is at least started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, the event collector starts once when the route enters composition and is
    // cancelled when it leaves, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            handleOrderDetailEvent(event, context, onApplyAftersale, onOpenAftersaleDetail, onDeleted)
        }
    }
    // background comes before statusBarsPadding and navigationBarsPadding, so the grey fills
    // behind the system bars while the content itself is inset from them.
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).statusBarsPadding().navigationBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().background(Color.White).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = OrderDetailScreenSingletons.backIcon)
            Text(
                "订单详情",
                modifier = Modifier.weight(1f),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                color = TitleText,
                textAlign = TextAlign.Center,
            )
            // Balances the back button on the left so the weight(1f) title, centred in the space
            // between them, lands near the middle of the bar.
            Spacer(Modifier.width(48.dp))
        }
        val detail = state.detail
        // Branches are checked in order. With no detail, loading shows the spinner and anything
        // else shows the error view. Once a detail exists it stays on screen even if state.loading
        // turns true again, so a reload does not blank the page.
        when {
            detail == null && state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = BrandRed, strokeWidth = 2.dp)
            }
            detail == null -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A null errorMessage falls back to the generic load-failure text.
                Text(state.errorMessage ?: "加载失败", color = SubText, fontSize = 14.sp)
                TextButton(onClick = viewModel::loadDetail, content = OrderDetailScreenSingletons.retryLabel)
            }
            else -> {
                // weight(1f) gives the scrolling cards whatever height the header and action row
                // leave, which keeps the action row pinned to the bottom.
                OrderDetailContent(detail, Modifier.weight(1f), viewModel::onCopy)
                Row(
                    modifier = Modifier.fillMaxWidth().background(Color.White).padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                ) {
                    // A null fulfillStatus counts as 0. For example, status 1 with no after-sale
                    // shows delete, apply and share. Status 2 with aftersaleId 5 shows view
                    // after-sale and share. Status 0 shows delete and share.
                    if ((detail.fulfillStatus ?: 0) <= 1) OrderActionButton("删除订单", viewModel::requestDelete)
                    if ((detail.aftersale?.aftersaleId ?: 0) > 0) OrderActionButton("查看售后", viewModel::onViewAftersale)
                    else if ((detail.fulfillStatus ?: 0) >= 1) OrderActionButton("申请售后", viewModel::onApplyAftersale)
                    OrderActionButton("分享", viewModel::onShare)
                }
            }
        }
    }
    // The dialog sits outside the Column, so it overlays whichever branch is showing.
    if (state.showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = viewModel::dismissDeleteConfirm,
            title = OrderDetailScreenSingletons.deleteConfirmTitle,
            text = OrderDetailScreenSingletons.deleteConfirmText,
            confirmButton = {
                TextButton(onClick = viewModel::confirmDelete, enabled = !state.deleting) {
                    // The confirm button is disabled while state.deleting is true, so a second tap
                    // cannot call confirmDelete until that flag clears.
                    Text(if (state.deleting) "删除中…" else "删除", color = BrandRed, fontSize = 15.sp)
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissDeleteConfirm, content = OrderDetailScreenSingletons.cancelLabel)
            },
        )
    }
}

@Composable
private fun OrderDetailContent(d: OrderDetailData, modifier: Modifier, onCopy: (String?) -> Unit) {
    // padding comes after verticalScroll, so the 12dp inset scrolls along with the cards instead
    // of staying fixed around the viewport.
    Column(modifier = modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(12.dp)) {
        DetailCard {
            Text(d.fulfillStatusText.orEmpty(), fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = BrandRed)
            // The after-sale line only appears when its status text is non-blank.
            d.aftersale?.statusText?.takeIf { it.isNotBlank() }?.let { Text("售后：$it", fontSize = 13.sp, color = SubText) }
        }
        // The whole express card, including any logistics traces, is skipped when expressNo is
        // null or blank.
        if (!d.expressNo.isNullOrBlank()) DetailCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${d.expressCompany.orEmpty()}  ${d.expressNo}", modifier = Modifier.weight(1f), fontSize = 14.sp, color = TitleText)
                CopyText { onCopy(d.expressNo) }
            }
            // A null logistics list renders no rows. Traces appear in list order, each on its own
            // 10dp-spaced block.
            d.logistics.orEmpty().forEach { trace ->
                Column(modifier = Modifier.padding(top = 10.dp)) {
                    Text("${trace.status.orEmpty()}  ${trace.content.orEmpty()}", fontSize = 13.sp, color = TitleText)
                    Text(trace.time.orEmpty(), fontSize = 12.sp, color = SubText)
                }
            }
        }
        DetailCard {
            Text("${d.receiverName.orEmpty()}  ${d.receiverMobile.orEmpty()}", fontSize = 15.sp, fontWeight = FontWeight.Medium, color = TitleText)
            Text(buildFullAddress(d), fontSize = 13.sp, color = SubText)
        }
        DetailCard {
            OrderGoodsRow(d.goods, d.qty, d.retailPrice)
            Spacer(Modifier.height(8.dp))
            DetailLine("零售金额", formatOrderPrice(d.amountRetail))
            DetailLine("上交金额", formatOrderPrice(d.amountSubmit))
            DetailLine("运费", formatOrderPrice(d.freight))
        }
        DetailCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("订单编码", modifier = Modifier.width(72.dp), fontSize = 13.sp, color = SubText)
                Text(d.orderNo.orEmpty(), modifier = Modifier.weight(1f), fontSize = 13.sp, color = TitleText)
                CopyText { onCopy(d.orderNo) }
            }
            DetailLine("下单时间", d.createtime.orEmpty())
            DetailLine("批发商", d.wholesaleName.orEmpty())
            DetailLine("截单时间", d.cutoffStopOrderTime.orEmpty())
            // isNullOrBlank smart-casts shipTime to a non-null String here, so the ship-time line
            // is only added when a value is present.
            if (!d.shipTime.isNullOrBlank()) DetailLine("发货时间", d.shipTime)
        }
    }
}

@Composable
private fun DetailCard(content: @Composable ColumnScope.() -> Unit) {
    // The first padding sits outside clip and background, so it leaves a 10dp gap below each card.
    // The last padding insets the content inside the white rounded card.
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).clip(RoundedCornerShape(10.dp)).background(Color.White).padding(12.dp),
        content = content,
    )
}

@Composable
private fun DetailLine(label: String, value: String) {
    // The 72dp label width matches the order-code label in OrderDetailContent, so every value
    // column lines up.
    Row(modifier = Modifier.padding(top = 6.dp)) {
        Text(label, modifier = Modifier.width(72.dp), fontSize = 13.sp, color = SubText)
        Text(value, modifier = Modifier.weight(1f), fontSize = 13.sp, color = TitleText)
    }
}

@Composable
private fun CopyText(onClick: () -> Unit) {
    // clickable comes before padding, so the 6dp horizontal padding is part of the tap area.
    Text("复制", modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 6.dp), fontSize = 12.sp, color = BrandRed)
}
