/*
 * Draws a sales leaderboard screen with Jetpack Compose. SalesTopRoute reads the view model's UI
 * state and one-shot events, and passes each user action (picking a date, opening or closing the
 * level sheet, choosing a level, retrying) back to the view model as a callback. SalesTopScreen
 * holds no state of its own and draws everything from SalesTopUiState. The layout has a title bar
 * over a LazyColumn: header art, then the user's own rank card, a date and level filter row, and a
 * card with the ranked list or a loading, empty or error message. While state.showLevelSheet is
 * true, a level picker bottom sheet appears above the screen.
 */
package cn.cynetro.tenyear.ui.data

import android.app.DatePickerDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.R
import cn.cynetro.tenyear.data.model.WholesaleLevelOption
import cn.cynetro.tenyear.data.model.WholesaleRankItem
import cn.cynetro.tenyear.ui.components.UserAvatar
import kotlinx.coroutines.flow.collectLatest
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Colors used only in this file.
 */
private val BrandRed = Color(0xFFF43636)
private val PageBg   = Color(0xFFF5F5F5)
/**
 * These three colors are internal rather than private, so other files in the same module can use
 * them.
 */
internal val TitleText = Color(0xFF222222)
internal val SubText   = Color(0xFF888888)
internal val LineColor  = Color(0xFFEEEEEE)
private val AmountOrange = Color(0xFFFF8A3D)

@Composable
fun SalesTopRoute(
    onBack: () -> Unit,
    model: SalesTopViewModel = viewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Reading
    // through the `by` delegate makes the route recompose whenever a new state is emitted.
    val state by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Collects events for as long as this route stays composed. collectLatest cancels an
    // unfinished showSalesTopToast call when a newer event arrives.
    LaunchedEffect(Unit) { model.events.collectLatest { context.showSalesTopToast(it) } }
    // Each lambda turns a UI action into a view model call. onPickDate always receives an ISO
    // yyyy-MM-dd string, built in the date chip's dialog callback below.
    SalesTopScreen(
        state = state,
        onBack = onBack,
        onPickDate = { model.onDateSelected(it) },
        onOpenLevel = { model.showLevelSheet(true) },
        onDismissLevel = { model.showLevelSheet(false) },
        onSelectLevel = model::selectLevel,
        onRetry = model::refresh
    )
}

@Composable
fun SalesTopScreen(
    state: SalesTopUiState,
    onBack: () -> Unit,
    onPickDate: (String) -> Unit,
    onOpenLevel: () -> Unit,
    onDismissLevel: () -> Unit,
    onSelectLevel: (WholesaleLevelOption) -> Unit,
    onRetry: () -> Unit
) {
    // DatePickerDialog is a View-based dialog and needs a Context, so the screen reads it here,
    // inside composition, rather than in the click lambda.
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBg)
            .navigationBarsPadding()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .statusBarsPadding()
                    .padding(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) { BackIcon() }
                Text(
                    text = "销售排行榜",
                    modifier = Modifier.weight(1f),
                    color = TitleText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
                // This spacer matches the back button's 48dp touch target, so the weighted title
                // stays centred on the bar instead of leaning right.
                Spacer(Modifier.width(48.dp))
            }

            // The 24dp bottom padding stacks with the extra space left by the negative offsets
            // below. Offsets move drawing but not measured size, so the last card still reserves
            // its un-shifted 38dp.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 24.dp)
            ) {
                item { PageHeader() }

                // The following items are shifted up so they overlap the page header.
                item {
                    // The three offsets shrink item by item (-58, -46, -38), so the visual gaps
                    // are larger than the layout gaps. The card is drawn 58dp high and the chip
                    // row only 46dp high, which opens a 12dp gap between them; 46 to 38 opens an
                    // 8dp gap before the list card.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .offset(y = (-58).dp)
                            .padding(horizontal = 16.dp)
                    ) {
                        // A null rank or a null amount is shown as "--" inside the card rather
                        // than hiding it.
                        MyRankCard(
                            rank = state.myRank,
                            nickname = state.myNickname,
                            avatar = state.myAvatar,
                            salesAmount = state.mySalesAmount,
                            showVip = !state.myLevelBadge.isNullOrBlank() || state.myRank != null
                        )
                    }
                }

                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .offset(y = (-46).dp)
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Takes the remaining row width through weight(1f). The level chip has no
                        // weight and only takes the width of its text.
                        FilterChip(
                            icon = { DateIcon() },
                            text = state.date,
                            onClick = {
                                val d = runCatching { LocalDate.parse(state.date) }
                                    .getOrElse { LocalDate.now() }
                                DatePickerDialog(
                                    context,
                                    { _, y, m, day ->
                                        val sel = LocalDate.of(y, m + 1, day)
                                        // DatePickerDialog uses zero-based months and LocalDate
                                        // uses one-based months. That is why the dialog is opened
                                        // with monthValue - 1 and the picked month m is turned
                                        // back with m + 1; for example, index 2 becomes month 3.
                                        onPickDate(sel.format(DateTimeFormatter.ISO_LOCAL_DATE))
                                    },
                                    d.year,
                                    d.monthValue - 1,
                                    d.dayOfMonth
                                ).show()
                            },
                            modifier = Modifier.weight(1f)
                        )
                        // The sheet does not open here; this only asks the view model to set
                        // showLevelSheet, and the sheet below reacts to that state.
                        FilterChip(
                            icon = { LevelIcon() },
                            text = state.selectedLevelLabel,
                            onClick = onOpenLevel
                        )
                    }
                }

                item {
                    // The shadow comes before the clip, and is built with clip = false, so it is
                    // drawn outside the rounded outline. Putting clip first would cut the shadow
                    // off.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .offset(y = (-38).dp)
                            .padding(horizontal = 16.dp)
                            .shadow(
                                elevation = 6.dp,
                                shape = RoundedCornerShape(12.dp),
                                clip = false
                            )
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White)
                            .padding(horizontal = 14.dp, vertical = 12.dp)
                    ) {
                        RankListHeader()
                        HorizontalDivider(
                            modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
                            thickness = 0.6.dp,
                            color = LineColor
                        )
                        // The order of these branches matters. The spinner appears only for a
                        // first load with nothing to show. During a refresh that already has
                        // items, the else branch keeps showing the old rows.
                        when {
                            state.loading && state.rankedItems.isEmpty() -> {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(180.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(28.dp),
                                        color = BrandRed
                                    )
                                }
                            }
                            // This covers both "no data" and a failed load. The whole 140dp area
                            // retries on tap, even when errorMessage is null and only the
                            // placeholder text is shown.
                            state.rankedItems.isEmpty() -> {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(140.dp)
                                        .clickable(onClick = onRetry),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = state.errorMessage ?: "暂无排行数据",
                                        color = SubText,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                            else -> {
                                // All rows are composed together inside this one lazy item.
                                // Dividers go only between rows, so a list of n rows gets n - 1
                                // dividers.
                                state.rankedItems.forEachIndexed { index, item ->
                                    RankListRow(item)
                                    if (index != state.rankedItems.lastIndex) {
                                        HorizontalDivider(thickness = 0.5.dp, color = LineColor)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The sheet is composed outside the Box. ModalBottomSheet draws in its own window above the
    // page, so its place in this tree does not affect the layout.
    if (state.showLevelSheet) {
        LevelPickerSheet(
            options = state.levelOptions.ifEmpty {
                listOf(WholesaleLevelOption("", "所有级别"))
            },
            selectedCode = state.selectedLevelCode,
            onDismiss = onDismissLevel,
            onSelect = onSelectLevel
        )
    }
}

/**
 * Lays out three columns. The two outer columns share the spare width equally through weight(1f),
 * and the middle avatar column only takes its content width, so it sits centred.
 */
@Composable
private fun MyRankCard(
    rank: Int?,
    nickname: String,
    avatar: String?,
    salesAmount: Double?,
    showVip: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(14.dp),
                clip = false
            )
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "我的排名",
                color = SubText,
                fontSize = 13.sp
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = rank?.toString() ?: "--",
                color = BrandRed,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Column(
            modifier = Modifier.padding(horizontal = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The fixed 56dp box gives the badge a known corner to align to. The 2dp offset nudges
            // it slightly past the avatar's bottom-right edge.
            Box(modifier = Modifier.size(56.dp)) {
                UserAvatar(avatarUrl = avatar, size = 56.dp)
                if (showVip) {
                    Image(
                        painter = painterResource(R.drawable.ic_rank_vip),
                        contentDescription = "VIP",
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(18.dp)
                            .offset(x = 2.dp, y = 2.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = nickname.ifBlank { "—" },
                color = TitleText,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "交易金额",
                color = SubText,
                fontSize = 13.sp
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = formatSalesAmountPlain(salesAmount),
                color = BrandRed,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * The caller's modifier comes first, so a weight or size passed in applies to the chip's outer
 * bounds. The clip is applied before clickable so the ripple follows the rounded shape. The
 * padding comes after clickable so the padded area also reacts to taps.
 */
@Composable
private fun FilterChip(
    icon: @Composable () -> Unit,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        icon()
        Spacer(Modifier.width(6.dp))
        Text(
            text = text,
            color = TitleText,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun RankListHeader() {
    // The column widths follow RankListRow: a fixed 48dp rank column, a weighted user column and
    // an end-aligned amount. If either one is changed, the other must change with it to stay
    // aligned.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "排名",
            modifier = Modifier.width(48.dp),
            color = SubText,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
        Text(
            text = "用户",
            modifier = Modifier.weight(1f),
            color = SubText,
            fontSize = 13.sp
        )
        Text(
            text = "交易金额",
            color = SubText,
            fontSize = 13.sp,
            textAlign = TextAlign.End
        )
    }
}

@Composable
private fun RankListRow(item: WholesaleRankItem) {
    // A null rank becomes 0 and falls through to the else branch, so it is shown as the text "0"
    // rather than a medal.
    val rank = item.rank ?: 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.width(48.dp),
            contentAlignment = Alignment.Center
        ) {
            // Only ranks 1 to 3 get medal images; every other value, including 0 and negative
            // numbers, is drawn as plain text.
            when (rank) {
                1 -> Image(
                    painter = painterResource(R.drawable.ic_rank_gold),
                    contentDescription = "第1名",
                    modifier = Modifier.size(28.dp),
                    contentScale = ContentScale.Fit
                )
                2 -> Image(
                    painter = painterResource(R.drawable.ic_rank_silver),
                    contentDescription = "第2名",
                    modifier = Modifier.size(28.dp),
                    contentScale = ContentScale.Fit
                )
                3 -> Image(
                    painter = painterResource(R.drawable.ic_rank_bronze),
                    contentDescription = "第3名",
                    modifier = Modifier.size(28.dp),
                    contentScale = ContentScale.Fit
                )
                else -> Text(
                    text = rank.toString(),
                    color = SubText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        UserAvatar(avatarUrl = item.avatar, size = 40.dp)
        Spacer(Modifier.width(10.dp))
        Text(
            text = item.nickname.orEmpty().ifBlank { "—" },
            modifier = Modifier.weight(1f),
            color = TitleText,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = formatSalesAmountPlain(item.salesAmount),
            modifier = Modifier.padding(start = 8.dp),
            color = AmountOrange,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End
        )
    }
}

/**
 * Turns an amount into short display text, or "--" for null. Whole values drop the decimal part:
 * 1200.0 becomes "1200" and -5.0 becomes "-5". Other values are rounded to one decimal: 3.14
 * becomes "3.1", and 0.96 becomes "1.0" because rounding can produce a whole number.
 */
private fun formatSalesAmountPlain(value: Double?): String {
    if (value == null) return "--"
    return if (value % 1.0 == 0.0) {
        value.toLong().toString()
    } else {
        // String.format uses the default locale, so in some locales the decimal separator is a
        // comma rather than a dot.
        String.format("%.1f", value)
    }
}

/**
 * Tapping an option only calls onSelect and does not close the sheet itself. The sheet stays up
 * until state.showLevelSheet turns false, or until onDismiss runs on a swipe or an outside tap.
 */
@Composable
private fun LevelPickerSheet(
    options: List<WholesaleLevelOption>,
    selectedCode: String?,
    onDismiss: () -> Unit,
    onSelect: (WholesaleLevelOption) -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color.White
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            Text(
                text = "选择级别",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = TitleText,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            options.forEach { option ->
                val checked = option.code.orEmpty() == selectedCode
                Text(
                    text = option.label.orEmpty().ifBlank { "所有级别" },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(option) }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    color = if (checked) BrandRed else TitleText,
                    fontSize = 15.sp,
                    fontWeight = if (checked) FontWeight.SemiBold else FontWeight.Normal
                )
                HorizontalDivider(thickness = 0.5.dp, color = LineColor)
            }
        }
    }
}

@Composable
private fun BackIcon() {
    // The auto-mirrored arrow flips in right-to-left layouts, so it still points toward the back
    // direction.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = TitleText
    )
}

/** The header art under the title bar; the cards below are shifted up to overlap it. */
@Composable
private fun PageHeader() {
    // FillWidth scales the image to the full width while keeping its aspect ratio, so the header's
    // height, and with it how much the shifted cards overlap it, depends on the screen width.
    Image(
        painter = painterResource(R.drawable.bg_rank_header),
        contentDescription = null,
        modifier = Modifier.fillMaxWidth(),
        contentScale = ContentScale.FillWidth
    )
}

@Composable
private fun DateIcon() {
    // The description is null, so accessibility services read only the chip text next to the icon.
    Icon(
        imageVector = Icons.Outlined.CalendarToday,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = SubText
    )
}

@Composable
private fun LevelIcon() {
    // Sized and tinted like DateIcon, so both chips look the same.
    Icon(
        imageVector = Icons.Outlined.FilterList,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = SubText
    )
}
