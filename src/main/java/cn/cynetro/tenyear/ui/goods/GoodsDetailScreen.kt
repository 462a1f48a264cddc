/*
 * Shows the detail page for one group-buy goods item. It renders a loading state, an error state
 * or the item's content, along with a SKU picker sheet and a fixed order button. GoodsDetailRoute
 * collects the view model's UI state and one-shot events, then passes the state into the stateless
 * GoodsDetailScreen. GoodsDetailScreen never changes state itself: retry, sheet visibility and SKU
 * selection each go back through callbacks to the view model. The report action hands the item id,
 * title, cover and selected SKU id to the caller. Every price shown is read from the currently
 * selected SKU rather than from the item.
 */
package cn.cynetro.tenyear.ui.goods

import android.app.Application
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.GroupBuySku
import cn.cynetro.tenyear.util.MediaUrl
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

/**
 * This colour is internal rather than private, so other files in the same module can use the same
 * accent colour.
 */
internal val BrandRed = Color(0xFFF43636)
private val PageBg = Color(0xFFF5F5F5)
private val SubText = Color(0xFF888888)
private val LineGray = Color(0xFFE8E8E8)

/**
 * Connects a view model to the stateless screen. The default view model is built by a factory that
 * receives the application context and goodsId. The factory is only consulted when the current
 * ViewModelStoreOwner holds no instance for this key yet.
 */
@Composable
fun GoodsDetailRoute(
    goodsId: Int,
    onBack: () -> Unit,
    onReportOrder: (Int, String?, String?, Int?) -> Unit,
    viewModel: GoodsDetailViewModel = viewModel(
        factory = GoodsDetailViewModelFactory(
            LocalContext.current.applicationContext as Application,
            goodsId,
        ),
    ),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen redraws from the
    // latest value when it becomes visible again.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, so the event collector starts once when the route enters composition and is
    // cancelled when it leaves. collectLatest cancels the handling of an earlier event if a newer
    // one arrives before it finishes.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            handleGoodsDetailEvent(event, context)
        }
    }

    // The report callback returns without doing anything while detail is still null. It falls back
    // to the route's goodsId when the loaded detail has no id of its own, and it may pass a null
    // SKU id when nothing is selected.
    GoodsDetailScreen(
        state = state,
        onBack = onBack,
        onRetry = viewModel::loadDetail,
        onShowSku = { viewModel.showSkuSheet(true) },
        onDismissSku = { viewModel.showSkuSheet(false) },
        onSelectSku = viewModel::selectSku,
        onReportOrder = {
            val detail = state.detail ?: return@GoodsDetailScreen
            onReportOrder(
                detail.goodsId ?: goodsId,
                detail.title,
                detail.cover,
                state.selectedSku?.skuId,
            )
        },
    )
}

/**
 * Stateless rendering of GoodsDetailUiState. All user actions are reported through the callbacks,
 * and nothing here changes the state directly.
 */
@Composable
fun GoodsDetailScreen(
    state: GoodsDetailUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onShowSku: () -> Unit,
    onDismissSku: () -> Unit,
    onSelectSku: (GroupBuySku) -> Unit,
    onReportOrder: () -> Unit,
) {
    val detail = state.detail
    val selectedSku = state.selectedSku
    val context = LocalContext.current
    // Builds the carousel list from the non-blank gallery images. If none remain, it uses the
    // cover as a single-item list, and if the cover is also blank the list is empty. For example,
    // images ["", " "] with cover "a.jpg" gives ["a.jpg"]. The result is recomputed only when
    // detail changes.
    val images = remember(detail) {
        detail?.images.orEmpty().filter { it.isNotBlank() }.ifEmpty {
            detail?.cover?.takeIf { it.isNotBlank() }?.let(::listOf).orEmpty()
        }
    }
    // Blank URLs are dropped here so GoodsImageStack never issues a request for an empty entry.
    val detailImages = remember(detail) { detail?.detailImages.orEmpty().filter { it.isNotBlank() } }
    val aftersaleImages = remember(detail) { detail?.aftersaleImages.orEmpty().filter { it.isNotBlank() } }
    // The page count is forced to at least 1 because the pager state needs one page even when
    // there are no images. The pager itself is only composed when images is non-empty.
    val pagerState = rememberPagerState(pageCount = { images.size.coerceAtLeast(1) })
    // Only the first comma-separated tag is shown, trimmed. For example, "A, B" gives "A". A null
    // tags value gives an empty string, which hides the chip.
    val tag = detail?.tags?.split(',')?.firstOrNull()?.trim().orEmpty()
    // A non-null skuList decides the count, even when it is empty, giving 0. With no list, a
    // selected SKU counts as 1 and no selection counts as 0. The text below raises any 0 to 1 for
    // display.
    val skuCount = detail?.skuList?.size ?: if (selectedSku != null) 1 else 0

    // Advances the carousel every 3 seconds, but skips a tick while the user is dragging. The
    // modulo wraps the last page back to the first: with 3 images, page index 2 goes to (2 + 1) %
    // 3 = 0. Keying on images.size restarts the loop when the count changes. The loop ends when
    // the effect leaves composition.
    LaunchedEffect(images.size) {
        if (images.size <= 1) return@LaunchedEffect
        while (true) {
            delay(3000)
            if (!pagerState.isScrollInProgress) {
                pagerState.animateScrollToPage((pagerState.currentPage + 1) % images.size)
            }
        }
    }

    // The sheet exists only while the state flag is set. Both the dismiss request and the close
    // button call onDismissSku, so the view model decides when the flag is cleared.
    // skipPartiallyExpanded makes the sheet open straight to full height.
    if (state.showSkuSheet) {
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = onDismissSku,
            sheetState = sheetState,
            containerColor = Color.White,
        ) {
            Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(
                        text = "选择规格",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.Center),
                    )
                    IconButton(onClick = onDismissSku, modifier = Modifier.align(Alignment.CenterEnd)) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
                // Lists the item's SKUs. If that list is empty, only the selected SKU is shown,
                // and if nothing is selected there are no rows.
                val skuRows = detail?.skuList.orEmpty().ifEmpty { listOfNotNull(selectedSku) }
                for (sku in skuRows) {
                    // A row is highlighted only when it has a non-null skuId equal to the
                    // selection's id. Two SKUs that both lack an id are therefore never both
                    // marked.
                    val selected = sku.skuId != null && sku.skuId == selectedSku?.skuId
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelectSku(sku) }
                            .padding(horizontal = 20.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A blank or missing spec name falls back to a fixed default label, the
                        // same one used in the SKU row further down.
                        Text(
                            text = sku.specName.orEmpty().ifBlank { "默认规格" },
                            modifier = Modifier.weight(1f),
                            fontSize = 15.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            color = if (selected) BrandRed else Color(0xFF333333),
                        )
                        Text(
                            text = formatGoodsDetailPrice(sku.groupBuyPrice),
                            fontSize = 14.sp,
                            color = if (selected) BrandRed else SubText,
                        )
                    }
                    HorizontalDivider(color = Color(0xFFF0F0F0))
                }
            }
        }
    }

    // Children are layered in order: the content first, then the bottom order bar, then the back
    // button. The back button is therefore drawn on top of the carousel and stays reachable in
    // every state.
    Box(modifier = Modifier.fillMaxSize().background(PageBg).navigationBarsPadding()) {
        when {
            // The spinner only replaces the page before any detail has arrived. A reload while
            // detail exists keeps the old content visible.
            state.loading && detail == null -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = BrandRed)
                }
            }
            // The error view with retry is shown only when no detail has loaded. An error during a
            // refresh of an already-loaded item leaves the content in place.
            !state.errorMessage.isNullOrBlank() && detail == null -> {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(text = state.errorMessage.orEmpty(), color = SubText)
                    TextButton(onClick = onRetry) { Text("点击重试") }
                }
            }
            // When the state is not loading, has no error and has no detail, none of these
            // branches match. The page then shows only the background and the back button.
            detail != null -> {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    // 图片轮播
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .background(Color(0xFFF0F0F0)),
                    ) {
                        // Without images, the square box stays as an empty grey placeholder with
                        // the same 1:1 size.
                        if (images.isNotEmpty()) {
                            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                                AsyncImage(
                                    model = ImageRequest.Builder(context)
                                        .data(MediaUrl.resolve(images[page]))
                                        .crossfade(true)
                                        .build(),
                                    contentDescription = detail.title,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            }
                        }
                        // The counter is shown only for multiple images and is 1-based. For
                        // example, currentPage 0 of 3 reads "1/3".
                        if (images.size > 1) {
                            Text(
                                text = "${pagerState.currentPage + 1}/${images.size}",
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(12.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(Color.Black.copy(alpha = 0.45f))
                                    .padding(horizontal = 8.dp, vertical = 3.dp),
                                color = Color.White,
                                fontSize = 12.sp,
                            )
                        }
                    }

                    // The negative offset pulls the rounded white card 16dp up over the bottom
                    // edge of the carousel.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .offset(y = (-16).dp)
                            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                            .background(Color.White)
                            .padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = detail.title.orEmpty(),
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.Black,
                            textAlign = TextAlign.Center,
                        )
                        if (tag.isNotBlank()) {
                            Spacer(Modifier.height(10.dp))
                            Text(
                                text = tag,
                                fontSize = 12.sp,
                                color = BrandRed,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .border(0.8.dp, BrandRed, RoundedCornerShape(12.dp))
                                    .padding(horizontal = 10.dp, vertical = 3.dp),
                            )
                        }

                        // The large price and the three cells below are all read from the selected
                        // SKU. With no selection, null is passed to formatGoodsDetailPrice.
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = formatGoodsDetailPrice(selectedSku?.groupBuyPrice),
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Bold,
                            color = BrandRed,
                        )

                        Spacer(Modifier.height(16.dp))
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .border(0.8.dp, LineGray, RoundedCornerShape(8.dp))
                                .padding(vertical = 14.dp),
                        ) {
                            DetailPriceCell(formatGoodsDetailPrice(selectedSku?.submitPrice), "上交价", Modifier.weight(1f))
                            VerticalDivider()
                            DetailPriceCell(formatGoodsDetailPrice(selectedSku?.priceDiff), "差价", Modifier.weight(1f))
                            VerticalDivider()
                            DetailPriceCell(formatGoodsDetailPrice(selectedSku?.brandDiscount), "品牌折扣", Modifier.weight(1f))
                            VerticalDivider()
                            // Tapping the stock cell opens the SKU sheet, the same action as the
                            // SKU row below.
                            Column(
                                Modifier.weight(1f).clickable(onClick = onShowSku),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // A preformatted stockText takes priority over the numeric
                                    // stock. "--" is shown when neither is present.
                                    Text(
                                        selectedSku?.stockText ?: selectedSku?.stock?.toString() ?: "--",
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.Black,
                                    )
                                    Icon(
                                        Icons.Outlined.ChevronRight,
                                        null,
                                        modifier = Modifier.size(16.dp),
                                        tint = SubText,
                                    )
                                }
                                Spacer(Modifier.height(4.dp))
                                Text("库存", fontSize = 12.sp, color = SubText)
                            }
                        }

                        // SKU 信息行
                        Spacer(Modifier.height(16.dp))
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = onShowSku),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            val specName = selectedSku?.specName.orEmpty().ifBlank { "默认规格" }
                            // The count is raised to at least 1, so an item with an empty skuList
                            // still reads as one option.
                            Text("共" + skuCount.coerceAtLeast(1) + "款", fontSize = 14.sp, color = Color(0xFF333333))
                            Text(" | ", fontSize = 14.sp, color = SubText)
                            Text("已选：", fontSize = 14.sp, color = Color(0xFF333333))
                            Text(
                                specName,
                                modifier = Modifier.weight(1f),
                                fontSize = 14.sp,
                                color = Color(0xFF333333),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.size(18.dp), tint = SubText)
                        }

                        // The details heading appears when there is either text content or at
                        // least one detail image. Each part is then added only if it is present.
                        if (!detail.content.isNullOrBlank() || detailImages.isNotEmpty()) {
                            Spacer(Modifier.height(20.dp))
                            HorizontalDivider(color = Color(0xFFF0F0F0))
                            Spacer(Modifier.height(16.dp))
                            Text("商品详情", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black, modifier = Modifier.align(Alignment.Start))
                            if (!detail.content.isNullOrBlank()) {
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    text = detail.content,
                                    fontSize = 14.sp,
                                    color = Color(0xFF555555),
                                    lineHeight = 22.sp,
                                    modifier = Modifier.align(Alignment.Start),
                                )
                            }
                            if (detailImages.isNotEmpty()) {
                                Spacer(Modifier.height(12.dp))
                                GoodsImageStack(detailImages)
                            }
                        }
                        // The after-sales section is driven only by its images and has no text
                        // part.
                        if (aftersaleImages.isNotEmpty()) {
                            Spacer(Modifier.height(20.dp))
                            HorizontalDivider(color = Color(0xFFF0F0F0))
                            Spacer(Modifier.height(16.dp))
                            Text("售后说明", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black, modifier = Modifier.align(Alignment.Start))
                            Spacer(Modifier.height(12.dp))
                            GoodsImageStack(aftersaleImages)
                        }
                        // Leaves room at the end of the scroll so the last content can move above
                        // the fixed order bar. That bar is 44dp tall plus 2 × 10dp of padding,
                        // 64dp in total, and sits on top of the scroll area.
                        Spacer(Modifier.height(88.dp))
                    }
                }
            }
        }

        // The order bar appears only once detail has loaded, which matches the early return in the
        // route's report callback.
        if (detail != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(BrandRed)
                        .clickable(onClick = onReportOrder),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("立即报单", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        }

        // 顶部返回按钮
        Box(
            Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(start = 12.dp, top = 8.dp)
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.85f))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            // The back action is available in every state, including loading and error, because
            // this box sits outside the when branches.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", modifier = Modifier.size(20.dp), tint = Color.Black)
        }
    }
}

/**
 * Places a value above a small grey label. Its width comes from the caller's modifier, which here
 * is an equal weight in the price row.
 */
@Composable
private fun DetailPriceCell(value: String, label: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black)
        Spacer(Modifier.height(4.dp))
        Text(label, fontSize = 12.sp, color = SubText)
    }
}

/**
 * A fixed 36dp-high line that separates the cells of the price row. It uses this private
 * composable, not a library divider.
 */
@Composable
private fun VerticalDivider() {
    Box(Modifier.width(0.8.dp).height(36.dp).background(LineGray))
}

/**
 * Stacks full-width images vertically, each resolved through MediaUrl.resolve, with heights
 * following each image's aspect ratio through FillWidth. It uses a plain Column rather than a lazy
 * list because it sits inside the parent's verticalScroll, and a lazy list there would receive an
 * unbounded height. As a result, every image in urls is composed at once.
 */
@Composable
private fun GoodsImageStack(urls: List<String>) {
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth()) {
        for (img in urls) {
            AsyncImage(
                model = ImageRequest.Builder(context).data(MediaUrl.resolve(img)).crossfade(true).build(),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}
