/*
 * Renders an after-sale detail page in Jetpack Compose. AftersaleDetailRoute gets a view model
 * built from the after-sale id or number and collects its UI state with lifecycle awareness. It
 * forwards the view model's one-off events to AftersaleDetailEventHandler and passes the state and
 * the view model's callbacks into the stateless AftersaleDetailScreen. The screen chooses between
 * a spinner, an error with retry, or the content, depending on whether a detail has loaded yet.
 * The content shows a progress timeline, an info card with goods and evidence, and a message
 * button pinned below the scrolling area.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import cn.cynetro.tenyear.data.model.AftersaleDetailData
import cn.cynetro.tenyear.data.model.AftersaleProgressItem
import cn.cynetro.tenyear.util.MediaUrl
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.flow.collectLatest

/**
 * Accent color, internal so other files in the package can use it; here it marks the spinner, the
 * latest progress dot, tags and rejected texts.
 */
internal val BrandRed = Color(0xFFF43636)

/**
 * Secondary text color for labels, times and icon tints.
 */
internal val SubText = Color(0xFF888888)

/**
 * Page background, also reused as the divider color under each info row so those dividers blend
 * into the gaps.
 */
private val PageBg = Color(0xFFF5F5F5)

/**
 * viewModel() returns the instance already stored for the current owner, so the factory, and the
 * ids it carries, only take effect when that instance is first created.
 */
@Composable

fun AftersaleDetailRoute(

    aftersaleId: Int?,

    aftersaleNo: String? = null,

    onBack: () -> Unit,

    viewModel: AftersaleDetailViewModel = viewModel(

        factory = AftersaleDetailViewModelFactory(

            application = LocalContext.current.applicationContext as Application,

            aftersaleId = aftersaleId,

            aftersaleNo = aftersaleNo,

        ),

    ),

) {

    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Read here because the LaunchedEffect body is not composable and cannot read LocalContext
    // itself.
    val context = LocalContext.current

    // Keyed on Unit, so events are collected once while this route is in composition. Each event
    // goes to AftersaleDetailEventHandler (toast, or copy then toast).
    LaunchedEffect(Unit) {

        // With collectLatest, if handling one event suspends, the next event cancels it.
        viewModel.events.collectLatest(AftersaleDetailEventHandler(context))

    }

    AftersaleDetailScreen(

        state = state,

        onBack = onBack,

        onRetry = viewModel::loadDetail,

        onCopy = viewModel::onCopy,

        onLeaveMessage = viewModel::onLeaveMessage,

    )

}

/**
 * Stateless: the header is always drawn, and the body depends only on state, so it can be
 * previewed or tested with a hand-built AftersaleDetailUiState.
 */
@Composable

fun AftersaleDetailScreen(

    state: AftersaleDetailUiState,

    onBack: () -> Unit,

    onRetry: () -> Unit,

    onCopy: (String?) -> Unit,

    onLeaveMessage: () -> Unit,

) {

    // background comes before the system bar paddings, so the grey fills behind the status and
    // navigation bars while the content is inset.
    Column(

        modifier = Modifier

            .fillMaxSize()

            .background(PageBg)

            .statusBarsPadding()

            .navigationBarsPadding(),

    ) {

        Box(

            modifier = Modifier

                .fillMaxWidth()

                .background(Color.White)

                .padding(horizontal = 4.dp, vertical = 8.dp),

        ) {

            // Back button and title are aligned separately inside one Box, so the title stays
            // centered whatever the button's width.
            IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {

                Icon(Icons.Default.ArrowBack, contentDescription = "返回")

            }

            Text(

                text = "售后详情",

                modifier = Modifier.align(Alignment.Center),

                fontSize = 17.sp,

                fontWeight = FontWeight.Bold,

            )

        }

        when {

            // Branch order matters: the spinner shows only when nothing has loaded yet, so a
            // reload while a detail exists keeps showing the old content.
            state.loading && state.detail == null -> {

                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {

                    CircularProgressIndicator(color = BrandRed)

                }

            }

            // An error is only shown without a detail. If loading is false, the message is blank
            // and the detail is null, no branch matches and only the header is drawn.
            !state.errorMessage.isNullOrBlank() && state.detail == null -> {

                Column(

                    modifier = Modifier.fillMaxSize(),

                    verticalArrangement = Arrangement.Center,

                    horizontalAlignment = Alignment.CenterHorizontally,

                ) {

                    Text(state.errorMessage.orEmpty(), color = SubText)

                    TextButton(onClick = onRetry) { Text("重试") }

                }

            }

            // Any loaded detail wins over a later error, so a failed refresh leaves the previous
            // content on screen.
            state.detail != null -> {

                AftersaleDetailContent(

                    data = state.detail,

                    onCopy = onCopy,

                    onLeaveMessage = onLeaveMessage,

                )

            }

        }

    }

}

/**
 * Splits the page into a weighted scrolling area and a fixed bottom bar, so the message button
 * stays visible however long the details are.
 */
@Composable

private fun AftersaleDetailContent(

    data: AftersaleDetailData,

    onCopy: (String?) -> Unit,

    onLeaveMessage: () -> Unit,

) {

    val context = LocalContext.current

    // Null lists become empty here so the checks below need no null handling.
    val progress = data.progress.orEmpty()

    val evidenceImages = data.evidenceImages.orEmpty()

    // A rejected status highlights the latest progress step and the status text
    val isRejected = data.statusText.orEmpty().contains("驳回")

    // weight(1f) gives the scrolling column whatever height the bottom bar leaves, which bounds
    // the verticalScroll.
    Column(modifier = Modifier.fillMaxSize()) {

        Column(

            modifier = Modifier

                .weight(1f)

                .verticalScroll(rememberScrollState())

                .padding(10.dp),

            verticalArrangement = Arrangement.spacedBy(10.dp),

        ) {

            // The timeline card is left out entirely when there are no progress items.
            if (progress.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White)
                        .padding(14.dp),
                ) {
                    // Index 0 is treated as the latest step, so only the first row can get the
                    // rejected highlight. With three items, rows 0 and 1 draw a connector line and
                    // row 2 does not.
                    progress.forEachIndexed { index, item ->
                        AftersaleProgressRow(
                            item = item,
                            isLatest = index == 0,
                            isRejected = isRejected && index == 0,
                            isLast = index == progress.lastIndex,
                        )
                    }
                }
            }

            Column(

                modifier = Modifier

                    .fillMaxWidth()

                    .clip(RoundedCornerShape(8.dp))

                    .background(Color.White)

                    .padding(14.dp),

            ) {

                // Top-aligned so the status text stays level with the number row when the left
                // column grows.
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {

                    Column(modifier = Modifier.weight(1f)) {

                        Row(verticalAlignment = Alignment.CenterVertically) {

                            Text("售后编码 ", color = SubText, fontSize = 13.sp)

                            // weight(1f, fill = false) lets a long number shrink and ellipsize to
                            // keep room for the copy icon, without stretching a short one, so the
                            // icon sits right after the text.
                            Text(

                                text = data.aftersaleNo.orEmpty(),

                                modifier = Modifier.weight(1f, fill = false),

                                color = Color(0xFF333333),

                                fontSize = 13.sp,

                                maxLines = 1,

                                overflow = TextOverflow.Ellipsis,

                            )

                            // Passes the raw, possibly null number; onCopy takes String? and
                            // decides what to do with it.
                            Icon(

                                Icons.Outlined.ContentCopy,

                                contentDescription = "复制",

                                modifier = Modifier

                                    .size(14.dp)

                                    .clickable { onCopy(data.aftersaleNo) },

                                tint = SubText,

                            )

                        }

                        Spacer(Modifier.height(4.dp))

                        // A null createtime leaves just the label.
                        Text("申请时间 ${data.createtime.orEmpty()}", color = SubText, fontSize = 12.sp)

                    }

                    Text(

                        text = data.statusText.orEmpty(),

                        color = if (isRejected) BrandRed else Color(0xFF333333),

                        fontSize = 13.sp,

                        fontWeight = FontWeight.Medium,

                    )

                }

                Spacer(Modifier.height(12.dp))

                // Keyed on the cover, so MediaUrl.resolve runs again only when the cover value
                // changes.
                val coverUrl = remember(data.goods?.cover) { MediaUrl.resolve(data.goods?.cover) }

                Row {

                    // The grey background shows through until the image draws.
                    AsyncImage(

                        model = ImageRequest.Builder(context).data(coverUrl).crossfade(true).build(),

                        contentDescription = null,

                        modifier = Modifier

                            .size(64.dp)

                            .clip(RoundedCornerShape(6.dp))

                            .background(Color(0xFFF0F0F0)),

                        contentScale = ContentScale.Crop,

                    )

                    Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {

                        Row(verticalAlignment = Alignment.Top) {

                            // Only the first comma-separated tag is shown, trimmed: "hot, new"
                            // gives "hot". Null tags or a blank first entry give "", which hides
                            // the badge.
                            val tag = data.goods?.tags?.split(',')?.firstOrNull()?.trim().orEmpty()

                            if (tag.isNotBlank()) {

                                Text(

                                    text = tag,

                                    modifier = Modifier

                                        .padding(end = 4.dp)

                                        .border(0.8.dp, BrandRed, RoundedCornerShape(3.dp))

                                        .padding(horizontal = 4.dp, vertical = 1.dp),

                                    color = BrandRed,

                                    fontSize = 10.sp,

                                )

                            }

                            Text(

                                text = data.goods?.title.orEmpty(),

                                fontSize = 14.sp,

                                fontWeight = FontWeight.Bold,

                                maxLines = 2,

                                overflow = TextOverflow.Ellipsis,

                            )

                        }

                        Spacer(Modifier.height(4.dp))

                        Text(data.goods?.specName.orEmpty(), color = SubText, fontSize = 12.sp)

                    }

                }

                Spacer(Modifier.height(12.dp))

                HorizontalDivider(color = Color(0xFFF0F0F0))

                // Copy is wired for the initiator, and AftersaleInfoRow hides the icon when the
                // value is blank.
                AftersaleInfoRow("售后发起人", data.initiatorDisplay.orEmpty()) { onCopy(data.initiatorDisplay) }

                AftersaleInfoRow("售后类型", data.typeText.orEmpty())

                AftersaleInfoRow("售后原因", data.reason.orEmpty())

                // A missing quantity is displayed as 1.
                AftersaleInfoRow("申请数量", "${data.qty ?: 1}")

                AftersaleInfoRow("预计退款", formatOrderPrice(data.refundAmount), bold = true)

                // The freight row appears only when freightRefund is non-null, so a zero amount is
                // still shown.
                data.freightRefund?.let {

                    AftersaleInfoRow("运费退款", formatOrderPrice(it))

                }

                AftersaleInfoRow("订单编号", data.orderNo.orEmpty()) { onCopy(data.orderNo) }

                // The evidence section appears if there is non-blank text or at least one image.
                if (!data.evidenceText.isNullOrBlank() || evidenceImages.isNotEmpty()) {

                    Spacer(Modifier.height(8.dp))

                    Text("售后凭证", color = Color(0xFF333333), fontSize = 14.sp)

                    if (!data.evidenceText.isNullOrBlank()) {

                        Spacer(Modifier.height(8.dp))

                        Text(

                            text = data.evidenceText.orEmpty(),

                            modifier = Modifier

                                .fillMaxWidth()

                                .clip(RoundedCornerShape(6.dp))

                                .background(Color(0xFFF7F7F7))

                                .padding(10.dp),

                            color = Color(0xFF333333),

                            fontSize = 13.sp,

                        )

                    }

                    if (evidenceImages.isNotEmpty()) {

                        Spacer(Modifier.height(8.dp))

                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {

                            // At most four images are shown in a non-scrolling row: 4 × 72dp plus
                            // 3 × 8dp spacing comes to 312dp. Any images after the first four are
                            // ignored.
                            evidenceImages.take(4).forEach { image ->

                                val url = MediaUrl.resolve(image)

                                AsyncImage(

                                    model = ImageRequest.Builder(context).data(url).crossfade(true).build(),

                                    contentDescription = null,

                                    modifier = Modifier

                                        .size(72.dp)

                                        .clip(RoundedCornerShape(6.dp))

                                        .background(Color(0xFFF0F0F0)),

                                    contentScale = ContentScale.Crop,

                                )

                            }

                        }

                    }

                }

            }

        }

        // Kept outside the scrolling column so it stays pinned at the bottom.
        Box(

            modifier = Modifier

                .fillMaxWidth()

                .background(Color.White)

                .padding(16.dp),

            contentAlignment = Alignment.Center,

        ) {

            // A corner radius of 23dp is half the 46dp height, which gives a pill shape. clip
            // comes before clickable so the ripple follows that shape.
            Box(

                modifier = Modifier

                    .fillMaxWidth()

                    .height(46.dp)

                    .clip(RoundedCornerShape(23.dp))

                    .background(Color.Black)

                    .clickable(onClick = onLeaveMessage),

                contentAlignment = Alignment.Center,

            ) {

                Text("留言", color = Color.White, fontSize = 16.sp)

            }

        }

    }

}

/**
 * Draws one timeline step: a dot with an optional connector in a fixed 16dp column, and beside it
 * the title, time, content and reject reason.
 */
@Composable

private fun AftersaleProgressRow(

    item: AftersaleProgressItem,

    isLatest: Boolean,

    isRejected: Boolean,

    isLast: Boolean,

) {

    // Red only for a rejected latest step, black for any other latest step, and grey for older
    // ones.
    val titleColor = when {

        isRejected && isLatest -> BrandRed

        isLatest -> Color.Black

        else -> Color(0xFF333333)

    }

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {

        Column(modifier = Modifier.width(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {

            Box(

                modifier = Modifier

                    .size(8.dp)

                    .clip(CircleShape)

                    .background(if (isLatest) BrandRed else Color(0xFFCCCCCC)),

            )

            // Every row but the last draws a connector of fixed 56dp height, which does not depend
            // on how tall the text beside it is.
            if (!isLast) {

                Box(

                    modifier = Modifier

                        .width(1.dp)

                        .height(56.dp)

                        .background(Color(0xFFE0E0E0)),

                )

            }

        }

        Spacer(Modifier.width(10.dp))

        // Steps are separated by 12dp of bottom padding, with none after the last.
        Column(modifier = Modifier.weight(1f).padding(bottom = if (isLast) 0.dp else 12.dp)) {

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {

                Text(item.displayTitle(), color = titleColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)

                Text(

                    text = item.time.orEmpty(),

                    color = if (isRejected && isLatest) BrandRed else SubText,

                    fontSize = 12.sp,

                )

            }

            if (!item.content.isNullOrBlank()) {

                Spacer(Modifier.height(4.dp))

                Text(item.content.orEmpty(), color = SubText, fontSize = 12.sp, lineHeight = 16.sp)

            }

            // A reject reason is shown on any step that has one, not only on the latest.
            if (!item.rejectReason.isNullOrBlank()) {

                Spacer(Modifier.height(4.dp))

                Text(

                    text = "驳回原因：${item.rejectReason}",

                    color = BrandRed,

                    fontSize = 13.sp,

                    fontWeight = FontWeight.Medium,

                )

            }

        }

    }

}

/**
 * Shows a label in a fixed 88dp column and a right-aligned value that fills the rest. A blank
 * value is shown as "--", and every row is followed by a divider.
 */
@Composable

private fun AftersaleInfoRow(

    label: String,

    value: String,

    bold: Boolean = false,

    onCopy: (() -> Unit)? = null,

) {

    Row(

        modifier = Modifier

            .fillMaxWidth()

            .padding(vertical = 10.dp),

        verticalAlignment = Alignment.CenterVertically,

    ) {

        Text(label, modifier = Modifier.width(88.dp), color = SubText, fontSize = 14.sp)

        Text(

            text = value.ifBlank { "--" },

            modifier = Modifier.weight(1f),

            color = Color(0xFF333333),

            fontSize = 14.sp,

            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,

            textAlign = TextAlign.End,

        )

        // The test uses the original value, so a row showing "--" never offers copy, and rows
        // without a callback never show the icon.
        if (onCopy != null && value.isNotBlank()) {

            Icon(

                Icons.Outlined.ContentCopy,

                contentDescription = "复制",

                modifier = Modifier

                    .padding(start = 6.dp)

                    .size(14.dp)

                    .clickable(onClick = onCopy),

                tint = SubText,

            )

        }

    }

    // Drawn after every row, including the last one in the card.
    HorizontalDivider(color = PageBg)

}
