/*
 * Renders the group-buy goods screen in Compose. The screen has a red header with a search entry,
 * the event title, date, countdown and previous/next arrows, then a tab row, a pull-to-refresh
 * product list and the main bottom tab bar. GroupBuyRoute binds it to GroupBuyViewModel: it
 * collects the UI state with lifecycle awareness, forwards one-off events to a
 * GroupBuyEventHandler and passes view-model methods down as callbacks. GroupBuyScreen keeps no
 * state of its own except the grid scroll position. It picks loading, error, empty or list content
 * from the state and requests more items as scrolling nears the end. Each product card derives its
 * tag, spec, stock and price texts from the item and its sku, and locks its report button while
 * that item is being reported.
 */
package cn.cynetro.tenyear.ui.groupbuy

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.R
import cn.cynetro.tenyear.data.model.GroupBuyGoodsItem
import cn.cynetro.tenyear.ui.components.MainBottomTabBar
import cn.cynetro.tenyear.util.MediaUrl
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.flow.collectLatest

/**
 * Colors marked internal are visible to the rest of the module; the private ones are used only in
 * this file.
 */
internal val BrandRed = Color(0xFFF43636)
private val BrandRedDark = Color(0xFFE02E2E)
private val PageBg = Color(0xFFF5F6F8)
private val CardWhite = Color(0xFFFFFFFF)
internal val TitleText = Color(0xFF1A1A1A)
internal val SubText = Color(0xFF999999)
internal val HintGray = Color(0xFFBDBDBD)
private val TagOrange = Color(0xFFFF9800)
private val DividerColor = Color(0xFFF0F0F0)
private val PriceCellBg = Color(0xFFF7F8FA)

/**
 * Stateful entry point that wires the view model to the stateless GroupBuyScreen and turns its
 * events into navigation through the given callbacks.
 */
@Composable
fun GroupBuyRoute(
    onTabClick: (String) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenGoodsDetail: (Int) -> Unit,
    onOpenReportOrder: (Int, GroupBuyGoodsItem) -> Unit,
    viewModel: GroupBuyViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen only recomposes from
    // state while visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, so the collector starts once when the route enters composition and is
    // cancelled when it leaves. The handler is built once, with the context and callbacks present
    // at that moment.
    LaunchedEffect(Unit) {
        val handler = GroupBuyEventHandler(context, onOpenGoodsDetail, onOpenReportOrder)
        // collectLatest cancels the handling of an event that is still suspended when a newer one
        // arrives.
        viewModel.events.collectLatest { event -> handler(event) }
    }

    // View-model members are passed as function references, so every UI action goes back through
    // the view model rather than changing state here.
    GroupBuyScreen(
        state = state,
        onRefresh = viewModel::refresh,
        onOpenSearch = onOpenSearch,
        onTabSelect = viewModel::selectTab,
        onPrevEvent = viewModel::loadPrevEvent,
        onNextEvent = viewModel::loadNextEvent,
        onLoadMore = viewModel::loadMore,
        onReportOrder = viewModel::reportOrder,
        onGoodsClick = viewModel::onGoodsClick,
        onTabClick = onTabClick,
    )
}

/**
 * Stateless screen: everything shown comes from state, and every interaction is reported through
 * the callbacks.
 */
@Composable
fun GroupBuyScreen(
    state: GroupBuyUiState,
    onRefresh: () -> Unit,
    onOpenSearch: () -> Unit,
    onTabSelect: (GroupBuyTab) -> Unit,
    onPrevEvent: () -> Unit,
    onNextEvent: () -> Unit,
    onLoadMore: () -> Unit,
    onReportOrder: (GroupBuyGoodsItem) -> Unit,
    onGoodsClick: (GroupBuyGoodsItem) -> Unit,
    onTabClick: (String) -> Unit,
) {
    val event = state.event
    // Splits the remaining seconds into the day, hour, minute and second fields that the header
    // shows.
    val remain = countdownParts(state.remainSeconds)
    // A single grid state is shared by the list and the load-more check, so that check reads the
    // same scroll position the user sees.
    val gridState = rememberLazyGridState()
    // Load more once the last visible item is within 3 of the end
    val shouldLoadMore by remember {
        // derivedStateOf recomputes on every layout change but only notifies readers when the
        // boolean result flips. Example: with 20 items, a last visible index of 17 gives 17 >= 17,
        // which is true; index 16 is false.
        derivedStateOf {
            val visible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = gridState.layoutInfo.totalItemsCount
            visible >= total - 3
        }
    }
    // Because the effect is keyed on the boolean, onLoadMore fires once each time the flag becomes
    // true. It fires again only after the flag has gone false and back to true, for example when
    // new items push the end away and the user scrolls down again.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) onLoadMore()
    }
    // Applied on every composition so the status bar icons stay light over the red header.
    GroupBuyScreenStatusBar()
    // When there is no event yet, a fixed Chinese title is shown instead of the event title.
    val eventTitle = event?.title ?: "限时团购"

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(PageBg)
                .navigationBarsPadding(),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            GroupBuyHeader(
                eventTitle = eventTitle,
                eventDate = event?.eventDate,
                weekday = event?.weekday,
                countdown = remain,
                hasPrev = !event?.prevDate.isNullOrBlank(),
                hasNext = !event?.nextDate.isNullOrBlank(),
                onOpenSearch = onOpenSearch,
                onPrevEvent = onPrevEvent,
                onNextEvent = onNextEvent,
            )
            GroupBuyTabBar(
                selected = state.selectedTab,
                onSelect = onTabSelect,
            )
            // The pull indicator is shown only when items are already on screen. A first load with
            // an empty list shows the centred spinner instead.
            PullToRefreshBox(
                isRefreshing = state.loading && state.items.isNotEmpty(),
                onRefresh = onRefresh,
                modifier = Modifier.weight(1f),
            ) {
                // Branch order matters. A load with no items and no error shows a spinner. An
                // error with no items shows the message and a retry button. No items otherwise
                // shows an empty text. Any items at all show the list, even if an error or a load
                // is also present.
                when {
                    state.loading && state.items.isEmpty() && state.errorMessage.isNullOrBlank() -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(28.dp),
                                color = BrandRed,
                                strokeWidth = 2.dp,
                            )
                        }
                    }
                    // Retry calls the same refresh callback as pull-to-refresh.
                    !state.errorMessage.isNullOrBlank() && state.items.isEmpty() -> {
                        Column(
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .padding(24.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = state.errorMessage.orEmpty(),
                                color = SubText,
                            )
                            TextButton(onClick = onRefresh) {
                                Text(stringResource(R.string.group_buy_retry))
                            }
                        }
                    }
                    // Reached when loading has finished without an error but returned nothing.
                    state.items.isEmpty() -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = "暂无商品",
                                color = SubText,
                                fontSize = 15.sp,
                            )
                        }
                    }
                    else -> {
                        // A fixed single column makes each card full width. The grid is still
                        // needed because it provides the lazy state and the full-span footer.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(1),
                            modifier = Modifier.fillMaxSize(),
                            state = gridState,
                            contentPadding = PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Item keys must be unique because Compose rejects duplicate keys in a
                            // lazy list. Items without a relId fall back to their hash code. A
                            // card counts as reporting when its relId equals the state's
                            // reportingRelId.
                            items(
                                items = state.items,
                                key = { item -> item.relId ?: item.hashCode() },
                            ) { item ->
                                GroupBuyProductCard(
                                    item = item,
                                    reporting = state.reportingRelId == item.relId,
                                    onReportOrder = { onReportOrder(item) },
                                    onClick = { onGoodsClick(item) },
                                )
                            }
                            // The footer spans the whole row and is appended only while a next
                            // page is loading, which also adds one to totalItemsCount in the
                            // load-more check.
                            if (state.loadingMore) {
                                item(span = { GridItemSpan(maxLineSpan) }) {
                                    Row(
                                        modifier =
                                            Modifier
                                                .fillMaxWidth()
                                                .padding(vertical = 12.dp),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(18.dp),
                                            color = BrandRed,
                                            strokeWidth = 2.dp,
                                        )
                                        Text(
                                            text = stringResource(R.string.group_buy_loading_more),
                                            modifier = Modifier.padding(start = 8.dp),
                                            color = SubText,
                                            fontSize = 12.sp,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Marks this screen's entry as current in the shared bottom bar by its tab label
            // string.
            MainBottomTabBar(
                currentTab = "团品",
                onTabClick = onTabClick,
            )
        }
    }
}

/**
 * Sets the status bar icon style for this screen through the window's insets controller.
 */
@Composable
private fun GroupBuyScreenStatusBar() {
    val view = LocalView.current
    // In edit mode, such as a layout preview, there is no Activity window to change, so the call
    // is skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the setting is applied again if
        // something else changed it in between.
        SideEffect {
            val window = (view.context as Activity).window
            WindowCompat.getInsetsController(window, view)
                .isAppearanceLightStatusBars = false
        }
    }
}

/**
 * Red gradient header holding the search entry, the event title and date, and the countdown
 * flanked by the previous and next event arrows.
 */
@Composable
private fun GroupBuyHeader(
    eventTitle: String,
    eventDate: String?,
    weekday: String?,
    countdown: CountdownParts,
    hasPrev: Boolean,
    hasNext: Boolean,
    onOpenSearch: () -> Unit,
    onPrevEvent: () -> Unit,
    onNextEvent: () -> Unit,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color(0xFFFF5252), BrandRed, BrandRedDark),
                    ),
                )
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The whole pill-shaped row is one click target that opens search. It only looks like a
        // search field and accepts no text input.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .clickable(onClick = onOpenSearch)
                    .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_app_logo),
                contentDescription = null,
                modifier = Modifier.size(22.dp).clip(RoundedCornerShape(5.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = stringResource(R.string.brand_name),
                color = BrandRed,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.width(10.dp))
            Icon(
                imageVector = Icons.Outlined.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = HintGray,
            )
            Text(
                text = "搜索商品",
                modifier = Modifier.padding(start = 6.dp),
                color = HintGray,
                fontSize = 14.sp,
            )
        }
        Spacer(Modifier.height(14.dp))
        // The title is kept to one line and ellipsized so long event names do not push the
        // countdown down.
        Text(
            text = eventTitle,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(6.dp))
        // Joins whichever parts are present with a single space, or shows "--" if both are
        // missing. For example, date D and weekday W give "D W", weekday alone gives "W", and
        // neither gives "--".
        Text(
            text =
                buildString {
                    if (!eventDate.isNullOrBlank()) append(eventDate)
                    if (!weekday.isNullOrBlank()) {
                        // The space is added only when the date was appended, so a weekday on its
                        // own gets no leading space.
                        if (isNotEmpty()) append(' ')
                        append(weekday)
                    }
                }.ifBlank { "--" },
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When there is no previous event, the arrow stays visible but dimmed, with a fainter
            // background and icon, and its click is disabled, not hidden.
            Box(
                modifier =
                    Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White.copy(alpha = if (hasPrev) 0.22f else 0.10f))
                        .clickable(enabled = hasPrev, onClick = onPrevEvent),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowLeft,
                    contentDescription = "上一场",
                    tint = Color.White.copy(alpha = if (hasPrev) 1f else 0.4f),
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each field is left-padded to two digits: 5 becomes "05". Values that are already
                // longer, such as 123 days, are shown in full.
                CountdownBlock(countdown.days.toString().padStart(2, '0'))
                Text(
                    text = "天",
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                )
                CountdownBlock(countdown.hours.toString().padStart(2, '0'))
                Text(
                    text = ":",
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = Color.White,
                )
                CountdownBlock(countdown.minutes.toString().padStart(2, '0'))
                Text(
                    text = ":",
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = Color.White,
                )
                CountdownBlock(countdown.seconds.toString().padStart(2, '0'))
            }
            // Mirrors the previous-event arrow, enabled only when hasNext is true.
            Box(
                modifier =
                    Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White.copy(alpha = if (hasNext) 0.22f else 0.10f))
                        .clickable(enabled = hasNext, onClick = onNextEvent),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                    contentDescription = "下一场",
                    tint = Color.White.copy(alpha = if (hasNext) 1f else 0.4f),
                )
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Fixed-size white tile for one countdown field. Three-digit values have to fit inside the 34 dp
 * width.
 */
@Composable
private fun CountdownBlock(text: String) {
    Box(
        modifier =
            Modifier
                .width(34.dp)
                .height(30.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = BrandRed,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * One equal-width column per GroupBuyTab entry, in declaration order. The selected tab is marked
 * by a darker, larger, bolder label and a red underline.
 */
@Composable
private fun GroupBuyTabBar(
    selected: GroupBuyTab,
    onSelect: (GroupBuyTab) -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(CardWhite)
                .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Selecting a tab only reports the choice. Which tab looks selected comes entirely from
        // the selected parameter passed back down.
        GroupBuyTab.entries.forEach { tab ->
            val isSelected = tab == selected
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .clickable { onSelect(tab) }
                        .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = tab.label,
                    color = if (isSelected) TitleText else SubText,
                    fontSize = if (isSelected) 15.sp else 14.sp,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                )
                Spacer(Modifier.height(6.dp))
                // Unselected tabs keep a zero-width underline rather than dropping it, so every
                // column has the same height and the labels do not shift when the selection
                // changes.
                Box(
                    modifier =
                        Modifier
                            .width(if (isSelected) 20.dp else 0.dp)
                            .height(3.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(
                                if (isSelected) BrandRed else Color.Transparent,
                            ),
                )
            }
        }
    }
}

/**
 * Full-width product card with a square cover, optional tag, title, spec line, discount and stock,
 * three price cells and a report button. Tapping the card outside the button triggers onClick.
 */
@Composable
internal fun GroupBuyProductCard(
    item: GroupBuyGoodsItem,
    reporting: Boolean,
    onReportOrder: () -> Unit,
    onClick: () -> Unit,
) {
    val sku = item.sku
    val context = LocalContext.current
    // The resolved cover URL is cached per cover value, so MediaUrl.resolve runs again only when
    // the item's cover changes.
    val cover = remember(item.cover) { MediaUrl.resolve(item.cover) }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(CardWhite)
                .clickable(onClick = onClick),
    ) {
        AsyncImage(
            model =
                ImageRequest.Builder(context)
                    .data(cover)
                    .crossfade(true)
                    .build(),
            contentDescription = item.title,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(Color(0xFFF0F0F0)),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier.padding(12.dp),
        ) {
            // An explicit non-blank tabLabel wins. Otherwise the first comma-separated tag is
            // used: tags "A,B" give "A". With no tags, or a blank result, the tag chip and its
            // spacer are skipped.
            val cardTabLabel =
                item.tabLabel?.takeIf { it.isNotBlank() } ?: item.tags?.split(',')?.firstOrNull().orEmpty()
            if (cardTabLabel.isNotBlank()) {
                Text(
                    text = cardTabLabel,
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .border(0.8.dp, TagOrange, RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = TagOrange,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 12.sp,
                )
                Spacer(Modifier.height(8.dp))
            }
            Text(
                text = item.title.orEmpty(),
                color = TitleText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The sku's spec name is preferred when non-blank, else the item subtitle. The line is
            // omitted when both are empty.
            val specLine = sku?.specName?.takeIf { it.isNotBlank() } ?: item.subtitle.orEmpty()
            if (specLine.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = specLine,
                    color = SubText,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(10.dp))
            // A non-null stockText is used as given. Otherwise the numeric stock is turned into
            // text: stock 12 shows "12". With no sku the label ends up with nothing after it.
            val stockText = sku?.stockText ?: sku?.stock?.toString().orEmpty()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // formatPrice receives the nullable discount directly, so missing sku data is
                // formatted by that helper.
                Text(
                    text = "品牌折扣 ${formatPrice(sku?.brandDiscount)}",
                    color = BrandRed,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = "库存 $stockText",
                    color = SubText,
                    fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(10.dp))
            HorizontalDivider(
                color = DividerColor,
                thickness = 0.5.dp,
            )
            Spacer(Modifier.height(10.dp))
            // The three price cells each take weight 1, so they split the row into equal thirds
            // after the 8 dp gaps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                PriceCell(
                    label = "团购价",
                    value = formatPrice(sku?.groupBuyPrice),
                    modifier = Modifier.weight(1f),
                )
                PriceCell(
                    label = "上交价",
                    value = formatPrice(sku?.submitPrice),
                    modifier = Modifier.weight(1f),
                )
                PriceCell(
                    label = "差价",
                    value = formatPrice(sku?.priceDiff),
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(12.dp))
            // While this item is reporting, the button is dimmed, its click is disabled and a
            // spinner replaces the label. This blocks repeat submissions of the same item.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(38.dp)
                        .clip(RoundedCornerShape(19.dp))
                        .background(if (reporting) BrandRed.copy(alpha = 0.6f) else BrandRed)
                        .clickable(enabled = !reporting, onClick = onReportOrder),
                contentAlignment = Alignment.Center,
            ) {
                if (reporting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(
                        text = "立即报单",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/**
 * Grey rounded cell showing a small label above a bold single-line value.
 */
@Composable
private fun PriceCell(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so a weight set by the caller sizes the cell before the
    // clip, background and padding are applied inside it.
    Column(
        modifier =
            modifier
                .clip(RoundedCornerShape(8.dp))
                .background(PriceCellBg)
                .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = label,
            color = SubText,
            fontSize = 11.sp,
            maxLines = 1,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = value,
            color = TitleText,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
