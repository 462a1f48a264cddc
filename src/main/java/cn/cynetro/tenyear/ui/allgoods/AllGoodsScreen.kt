/*
 * Renders the 全部 tab from AllGoodsViewModel's uiState: a header with the search entry, the layout
 * toggle and 报单, an optional banner row, the goods area and the shared bottom tab bar. View-model
 * events are handled by AllGoodsEventHandler with the detail and special callbacks. layoutMode
 * picks AllGoodsSidebarList or AllGoodsTabGrid. Each keeps its own scroll state, puts its goods
 * through AllGoodsBody for the spinner, error and empty cases, and uses LoadMoreEffect to call
 * loadMore near the end. The card composables below share GoodsCardText and GoodsPriceReportRow
 * for the title, price and report button.
 */
package cn.cynetro.tenyear.ui.allgoods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.GoodsListItem
import cn.cynetro.tenyear.ui.components.MainBottomTabBar
import cn.cynetro.tenyear.ui.groupbuy.BrandRed
import cn.cynetro.tenyear.ui.groupbuy.SubText
import cn.cynetro.tenyear.ui.groupbuy.TitleText
import cn.cynetro.tenyear.ui.groupbuy.formatPrice
import cn.cynetro.tenyear.util.MediaUrl
import coil.compose.AsyncImage

private val PageBg = Color(0xFFF5F6F8)

/** 全部好物 tab: banners, categories (sidebar list or tab grid) and goods with more pages. */
@Composable
fun AllGoodsRoute(
    onTabClick: (String) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenGoodsDetail: (Int) -> Unit,
    onOpenSpecial: (Int) -> Unit,
    onReportOrder: (GoodsListItem?) -> Unit,
    viewModel: AllGoodsViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The handler is built once, with the context and callbacks present when the route first
    // composes; later values of those parameters are not picked up by it.
    LaunchedEffect(Unit) {
        val handler = AllGoodsEventHandler(context, onOpenGoodsDetail, onOpenSpecial)
        viewModel.events.collect { event -> handler(event) }
    }
    Column(modifier = Modifier.fillMaxSize().background(PageBg).statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.White)
                    .clickable(onClick = onOpenSearch)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Search, contentDescription = null, tint = SubText, modifier = Modifier.size(18.dp))
                Text(text = "搜索商品", color = SubText, fontSize = 14.sp, modifier = Modifier.padding(start = 6.dp))
            }
            // The label names the mode a tap switches to: 宫格 while the sidebar list is shown, 列表
            // while the grid is shown.
            TextButton(onClick = viewModel::toggleLayout) {
                Text(
                    text = if (state.layoutMode == AllGoodsLayoutMode.SIDEBAR_LIST) "宫格" else "列表",
                    color = TitleText,
                    fontSize = 14.sp,
                )
            }
            // The header's 报单 passes null, so no goods item is attached.
            TextButton(onClick = { onReportOrder(null) }) {
                Text(text = "报单", color = BrandRed, fontSize = 14.sp)
            }
        }
        // The banner row is left out entirely when there are no banners.
        if (state.banners.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Banners are keyed by id, falling back to hashCode when the id is null; each tap
                // goes to onBannerClick on the view model.
                items(state.banners, key = { it.id ?: it.hashCode() }) { banner ->
                    Box(
                        modifier = Modifier
                            .width(280.dp)
                            .height(110.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { viewModel.onBannerClick(banner) },
                        contentAlignment = Alignment.BottomStart,
                    ) {
                        // The image fills the 280×110dp box, and the title Text that follows is
                        // drawn over its bottom-left corner.
                        AsyncImage(
                            model = MediaUrl.resolve(banner.image),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        Text(
                            text = banner.title.orEmpty(),
                            color = Color.White,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(8.dp),
                        )
                    }
                }
            }
        }
        // weight(1f) gives the goods area all the height left over after the header, the banners
        // and the bottom bar.
        Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 8.dp)) {
            when (state.layoutMode) {
                AllGoodsLayoutMode.SIDEBAR_LIST -> AllGoodsSidebarList(state, viewModel, onReportOrder)
                AllGoodsLayoutMode.TAB_GRID -> AllGoodsTabGrid(state, viewModel, onReportOrder)
            }
        }
        // 全部 marks this tab as the current one; clicks go to onTabClick unchanged.
        MainBottomTabBar(currentTab = "全部", onTabClick = onTabClick)
    }
}

/** Categories in a sidebar on the left, the selected category's goods as a list on the right. */
@Composable
private fun AllGoodsSidebarList(
    state: AllGoodsUiState,
    viewModel: AllGoodsViewModel,
    onReportOrder: (GoodsListItem?) -> Unit,
) {
    val categories = state.categories
    val items = state.items
    // Remembered inside this layout, so switching to the grid and back starts the list at the top
    // again.
    val listState = rememberLazyListState()
    // Example: with 20 rows, the last visible index reaching 17 triggers loadMore, because 17 >=
    // 20 - 3. Before this list has been laid out, layoutInfo is empty, so the pair is (null, 0),
    // and 0 >= -3 triggers it as well.
    LoadMoreEffect({ listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index to listState.layoutInfo.totalItemsCount }, viewModel::loadMore)
    Row(modifier = Modifier.fillMaxSize()) {
        // The sidebar has a fixed width of 88dp; the goods column takes the remaining width by
        // weight.
        LazyColumn(modifier = Modifier.width(88.dp).fillMaxHeight().background(Color.White)) {
            // Built once per content pass from the categories, the selected id and selectCategory,
            // then called for each index; keys use the category id, falling back to hashCode.
            val sidebar = CategorySidebarItem(categories, state.selectedCategoryId, viewModel::selectCategory)
            items(
                count = categories.size,
                key = CategorySidebarKey({ it.id ?: it.hashCode() }, categories),
                contentType = CategorySidebarContentType(CategorySidebarNoContentType, categories),
            ) { index -> with(sidebar) { Content(index) } }
        }
        // Only the goods column swaps to a spinner, an error or the empty text, so the sidebar
        // stays visible; 重试 calls refresh.
        AllGoodsBody(state, Modifier.weight(1f), viewModel::refresh) {
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                val row = SidebarListItem(items, viewModel::onGoodsClick, onReportOrder)
                items(
                    count = items.size,
                    key = SidebarListKey({ it.goodsId ?: it.hashCode() }, items),
                    contentType = SidebarListContentType(SidebarListNoContentType, items),
                ) { index -> with(row) { Content(index) } }
                // The footer is an extra list item, so while it shows, totalItemsCount includes
                // it.
                if (state.loadingMore) item { LoadingMoreFooter() }
            }
        }
    }
}

/** Categories as scrollable tabs above a two-column grid of the selected category's goods. */
@Composable
private fun AllGoodsTabGrid(
    state: AllGoodsUiState,
    viewModel: AllGoodsViewModel,
    onReportOrder: (GoodsListItem?) -> Unit,
) {
    val items = state.items
    val gridState = rememberLazyGridState()
    LoadMoreEffect({ gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index to gridState.layoutInfo.totalItemsCount }, viewModel::loadMore)
    Column(modifier = Modifier.fillMaxSize()) {
        // indexOfFirst gives -1 when no category matches the selected id. coerceAtLeast(0) then
        // points the indicator at the first tab, even though every Tab's selected flag stays
        // false.
        val selected = state.categories.indexOfFirst { it.id == state.selectedCategoryId }.coerceAtLeast(0)
        // With no categories, no tab row is drawn and the grid takes the whole height.
        if (state.categories.isNotEmpty()) {
            ScrollableTabRow(selectedTabIndex = selected, containerColor = Color.White, contentColor = BrandRed, edgePadding = 8.dp) {
                state.categories.forEach { category ->
                    Tab(
                        selected = category.id == state.selectedCategoryId,
                        onClick = { viewModel.selectCategory(category.id) },
                        text = { Text(category.name.orEmpty(), fontSize = 14.sp) },
                    )
                }
            }
        }
        AllGoodsBody(state, Modifier.weight(1f), viewModel::refresh) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                state = gridState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // ItemContent is built once per grid content pass; each cell calls it with its
                // grid scope and index.
                val content = ItemContent(items, viewModel::onGoodsClick, onReportOrder)
                // Every goods cell spans one of the two columns; keys use goodsId, falling back to
                // hashCode.
                items(
                    count = items.size,
                    key = ItemKey({ (it as GoodsListItem).goodsId ?: it.hashCode() }, items),
                    span = ItemSpan({ GridItemSpan(1) }, items),
                    contentType = ItemContentType(TabGridNoContentType, items),
                ) { index -> content(this, index, currentComposer, 0) }
                // The loading footer spans maxLineSpan, the full two-column width, so it sits
                // centred below the last row.
                if (state.loadingMore) item(span = { GridItemSpan(maxLineSpan) }) { LoadingMoreFooter() }
            }
        }
    }
}

/** The goods area: a spinner, the error with 重试, 暂无商品, or the goods themselves. */
@Composable
private fun AllGoodsBody(
    state: AllGoodsUiState,
    modifier: Modifier,
    onRetry: () -> Unit,
    goods: @Composable () -> Unit,
) {
    // fillMaxHeight with Center alignment puts the spinner and the messages in the middle of the
    // goods area.
    Box(modifier = modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
        // Checks run in order: loading wins over an error, and both show only while items is
        // empty, so goods already shown stay on screen during a refresh or after a failed one.
        when {
            state.loading && state.items.isEmpty() -> CircularProgressIndicator(color = BrandRed, modifier = Modifier.size(28.dp), strokeWidth = 2.dp)
            !state.errorMessage.isNullOrBlank() && state.items.isEmpty() -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = state.errorMessage, color = SubText)
                TextButton(onClick = onRetry) { Text("重试", color = BrandRed) }
            }
            state.items.isEmpty() -> Text(text = "暂无商品", color = SubText, fontSize = 15.sp)
            else -> goods()
        }
    }
}

/** Asks for the next page once the last visible item is within 3 of the end, as GroupBuyScreen does. */
@Composable
private fun LoadMoreEffect(lastVisibleAndTotal: () -> Pair<Int?, Int>, onLoadMore: () -> Unit) {
    // derivedStateOf rereads the lambda on each layout change but only notifies readers when the
    // boolean result flips.
    val shouldLoadMore by remember {
        derivedStateOf {
            val (lastVisible, total) = lastVisibleAndTotal()
            (lastVisible ?: 0) >= total - 3
        }
    }
    // Keyed on the row count too, so a page that leaves the end in view asks for the next one.
    val total by remember { derivedStateOf { lastVisibleAndTotal().second } }
    // Re-runs when the flag flips or when the total changes; when the flag is false it does
    // nothing.
    LaunchedEffect(shouldLoadMore, total) {
        if (shouldLoadMore) onLoadMore()
    }
}

/**
 * A small spinner row added after the goods, in both layouts, while state.loadingMore is true.
 */
@Composable
private fun LoadingMoreFooter() {
    Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = BrandRed, modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    }
}

/** One goods card of the tab grid: image, title, price and the report button. */
@Composable
internal fun AllGoodsGridCard(item: GoodsListItem, onClick: () -> Unit, onReport: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        // fillMaxWidth with aspectRatio(1f) makes the image a square as wide as the grid cell; the
        // title doubles as its content description.
        AsyncImage(
            model = MediaUrl.resolve(item.cover),
            contentDescription = item.title,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f),
            contentScale = ContentScale.Crop,
        )
        // The whole card opens the goods, while the report TextButton inside it takes its own
        // taps.
        GoodsCardText(item, Modifier.padding(8.dp), onReport)
    }
}

/** One goods row of the sidebar list: image on the left, title, price and the report button. */
@Composable
internal fun AllGoodsListCard(item: GoodsListItem, onClick: () -> Unit, onReport: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(modifier = Modifier.padding(8.dp)) {
            // A fixed 88dp square image; the text column takes the remaining width by weight.
            AsyncImage(
                model = MediaUrl.resolve(item.cover),
                contentDescription = item.title,
                modifier = Modifier.size(88.dp),
                contentScale = ContentScale.Crop,
            )
            GoodsCardText(item, Modifier.weight(1f).padding(start = 8.dp), onReport)
        }
    }
}

/** A goods card's title, price and report button. */
@Composable
private fun GoodsCardText(item: GoodsListItem, modifier: Modifier, onReport: () -> Unit) {
    Column(modifier = modifier) {
        // Titles stop at two lines with an ellipsis, which keeps card heights bounded.
        Text(
            text = item.title.orEmpty(),
            color = TitleText,
            fontSize = 14.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The price is the SKU's groupBuyPrice passed through formatPrice; when there is no sku,
        // formatPrice receives null.
        GoodsPriceReportRow(formatPrice(item.sku?.groupBuyPrice), onReport)
    }
}

/** A goods card's price and its report button (the all-goods, search and special cards). */
@Composable
internal fun GoodsPriceReportRow(price: String, onReport: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The price takes the leftover width by weight, which pushes 立即报单 to the end of the row.
        Text(
            text = price,
            modifier = Modifier.weight(1f),
            color = BrandRed,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        TextButton(onClick = onReport) {
            Text(text = "立即报单", color = BrandRed, fontSize = 12.sp)
        }
    }
}
