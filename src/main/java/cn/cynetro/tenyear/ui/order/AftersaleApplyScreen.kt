/*
 * Builds the after-sale application screen for one order. A route composable gets a view model
 * tied to the order id, collects its UI state and one-off events, and passes that state plus
 * callbacks into a stateless screen. The screen only reads AftersaleApplyUiState and reports user
 * actions through lambdas, so every selection, quantity step or text edit goes through the view
 * model and returns as new state. Three modal bottom sheets (type, reason, reason detail) show
 * whenever their state flags are true. The page body switches between a spinner, an error with
 * retry, and the form with its submit bar.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.AftersaleReasonDetailOption
import cn.cynetro.tenyear.data.model.AftersaleReasonOption
import cn.cynetro.tenyear.data.model.AftersaleTypeOptions
import cn.cynetro.tenyear.util.MediaUrl
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.flow.collectLatest

/**
 * Light grey backdrop of the whole page. It shows behind the loading and error states, while the
 * header, form body and submit bar paint white over it.
 */
private val PageBg = Color(0xFFF5F5F5)

/**
 * The default viewModel() argument builds the view model through a factory that receives the
 * Application and the order id. viewModel() returns the existing instance for the same owner and
 * default class-based key. So the factory only runs when no instance exists yet, and a different
 * orderId in a later composition reuses the first instance.
 */
@Composable
fun AftersaleApplyRoute(
    orderId: Int,
    onBack: () -> Unit,
    onSuccess: (Int) -> Unit,
    viewModel: AftersaleApplyViewModel = viewModel(
        factory = AftersaleApplyViewModelFactory(
            LocalContext.current.applicationContext as Application,
            orderId,
        ),
    ),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes made in the background arrive as the latest value on return.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, this effect starts once when the route enters composition and keeps the
    // context and onSuccess captured at that time. collectLatest cancels the handling of an
    // earlier event if a newer one arrives before it finishes.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            handleAftersaleApplyEvent(context, onSuccess, event)
        }
    }
    // Quantity taps are turned into changeQty(-1) and changeQty(1), so the screen never computes
    // the new count; any bounds on it are up to the view model.
    AftersaleApplyScreen(
        state = state,
        onBack = onBack,
        onRetry = viewModel::loadOrder,
        onShowType = { viewModel.showTypeSheet(true) },
        onShowReason = { viewModel.showReasonSheet(true) },
        onDismissType = { viewModel.showTypeSheet(false) },
        onDismissReason = { viewModel.showReasonSheet(false) },
        onDismissReasonDetail = { viewModel.showReasonDetailSheet(false) },
        onSelectType = viewModel::selectType,
        onSelectReason = viewModel::selectReason,
        onSelectReasonDetail = viewModel::selectReasonDetail,
        onQtyMinus = { viewModel.changeQty(-1) },
        onQtyPlus = { viewModel.changeQty(1) },
        onEvidenceChange = viewModel::onEvidenceChange,
        onSubmit = viewModel::submit,
    )
}

/**
 * The opt-in is needed for ModalBottomSheet and rememberModalBottomSheetState, which are marked
 * experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AftersaleApplyScreen(
    state: AftersaleApplyUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onShowType: () -> Unit,
    onShowReason: () -> Unit,
    onDismissType: () -> Unit,
    onDismissReason: () -> Unit,
    onDismissReasonDetail: () -> Unit,
    onSelectType: (AftersaleTypeOptions.Option) -> Unit,
    onSelectReason: (AftersaleReasonOption) -> Unit,
    onSelectReasonDetail: (AftersaleReasonDetailOption) -> Unit,
    onQtyMinus: () -> Unit,
    onQtyPlus: () -> Unit,
    onEvidenceChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    val context = LocalContext.current
    val order = state.order
    // Keyed on the cover string, so MediaUrl.resolve reruns only when the cover changes. A missing
    // order or cover passes null through.
    val coverUrl = remember(order?.goods?.cover) { MediaUrl.resolve(order?.goods?.cover) }
    // Takes the first comma-separated tag, trimmed. For example, tags "A, B" give "A", while null
    // tags or an empty string give "", which hides the tag chip below.
    val brandTag = order?.goods?.tags?.split(',')?.firstOrNull()?.trim().orEmpty()

    // Each sheet is composed only while its flag is true. ModalBottomSheet overlays the page
    // wherever it sits in this function, so declaring the sheets before the main column does not
    // hide them.
    if (state.showTypeSheet) {
        ModalBottomSheet(
            onDismissRequest = onDismissType,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color.White,
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(
                        text = "请选择售后类型",
                        modifier = Modifier.align(Alignment.Center),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The close button calls the same dismiss callback as a swipe or scrim tap, so
                    // both paths clear the same flag.
                    IconButton(onClick = onDismissType, modifier = Modifier.align(Alignment.CenterEnd)) { Text("✕") }
                }
                // Type options come from the static AftersaleTypeOptions.all list, not from loaded
                // data. A tap only calls onSelectType; whether the sheet closes depends on what
                // the view model does with showTypeSheet.
                AftersaleTypeOptions.all.forEach { option ->
                    Text(
                        text = option.label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelectType(option) }
                            .padding(horizontal = 20.dp, vertical = 16.dp),
                        fontSize = 16.sp,
                    )
                    HorizontalDivider(color = Color(0xFFF0F0F0))
                }
            }
        }
    }

    if (state.showReasonSheet) {
        ModalBottomSheet(
            onDismissRequest = onDismissReason,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color.White,
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(
                        text = "请选择售后原因",
                        modifier = Modifier.align(Alignment.Center),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    IconButton(onClick = onDismissReason, modifier = Modifier.align(Alignment.CenterEnd)) { Text("✕") }
                }
                when {
                    // Loading is checked first, so a spinner replaces the list even if earlier
                    // options are still in state. Only when loading is false does an empty list
                    // show the empty-message box.
                    state.reasonLoading -> {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(modifier = Modifier.size(28.dp), color = BrandRed)
                        }
                    }
                    state.reasonOptions.isEmpty() -> {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("暂无售后原因", color = SubText, fontSize = 14.sp)
                        }
                    }
                    else -> {
                        // Each row shows the option's displayLabel() and passes the whole option
                        // object back on tap.
                        state.reasonOptions.forEach { option ->
                            Text(
                                text = option.displayLabel(),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onSelectReason(option) }
                                    .padding(horizontal = 20.dp, vertical = 16.dp),
                                fontSize = 16.sp,
                            )
                            HorizontalDivider(color = Color(0xFFF0F0F0))
                        }
                    }
                }
            }
        }
    }

    // Unlike the reason sheet, this sheet has no loading or empty branch. If no reason is selected
    // or it has no details, only the header row is shown.
    if (state.showReasonDetailSheet) {
        ModalBottomSheet(
            onDismissRequest = onDismissReasonDetail,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color.White,
        ) {
            // Read inside the sheet content so the list follows the current selectedReason on
            // every recomposition.
            val details = state.selectedReason?.details.orEmpty()
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(
                        text = "请选择售后理由",
                        modifier = Modifier.align(Alignment.Center),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    IconButton(onClick = onDismissReasonDetail, modifier = Modifier.align(Alignment.CenterEnd)) { Text("✕") }
                }
                details.forEach { option ->
                    Text(
                        text = option.displayLabel(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelectReasonDetail(option) }
                            .padding(horizontal = 20.dp, vertical = 16.dp),
                        fontSize = 16.sp,
                    )
                    HorizontalDivider(color = Color(0xFFF0F0F0))
                }
            }
        }
    }

    // Status and navigation bar padding keep the header and the submit bar clear of the system
    // bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBg)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        // Back icon and title share one Box with separate alignments, so the title stays centred
        // whatever the icon's width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 4.dp, vertical = 8.dp),
        ) {
            IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回")
            }
            Text(
                text = "申请售后",
                modifier = Modifier.align(Alignment.Center),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        when {
            // The spinner replaces the page only while no order is loaded. A reload with an order
            // already present keeps the form visible. This branch wins over an error, so loading
            // plus an error with no order still shows the spinner.
            state.loading && order == null -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = BrandRed)
                }
            }
            // Error text and the retry button appear only when there is no order. When an order
            // exists, the form is shown and errorMessage is not displayed here.
            !state.errorMessage.isNullOrBlank() && order == null -> {
                Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    // isNullOrBlank above already excludes null, but the non-smart-cast property
                    // still needs orEmpty to yield a String.
                    Text(state.errorMessage.orEmpty(), color = SubText)
                    TextButton(onClick = onRetry) { Text("重试") }
                }
            }
            else -> {
                // weight(1f) gives the form all height left in the outer column, so it scrolls
                // inside that space and the submit bar below stays pinned at the bottom.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .background(Color.White)
                        .padding(16.dp),
                ) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        // The grey background behind the clipped 72dp box stays visible until the
                        // image draws.
                        AsyncImage(
                            model = ImageRequest.Builder(context).data(coverUrl).crossfade(true).build(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(72.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(Color(0xFFF0F0F0)),
                            contentScale = ContentScale.Crop,
                        )
                        // Weight makes the text column fill the width left after the 72dp image
                        // and its 10dp start padding.
                        Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                            Row(verticalAlignment = Alignment.Top) {
                                // The bordered tag chip is drawn only for a non-blank brandTag and
                                // sits before the title in the same row.
                                if (brandTag.isNotBlank()) {
                                    Text(
                                        text = brandTag,
                                        modifier = Modifier
                                            .padding(end = 4.dp)
                                            .border(0.8.dp, BrandRed, RoundedCornerShape(3.dp))
                                            .padding(horizontal = 4.dp, vertical = 1.dp),
                                        color = BrandRed,
                                        fontSize = 10.sp,
                                    )
                                }
                                Text(
                                    text = order?.goods?.title ?: "",
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(text = order?.goods?.specName ?: "", color = SubText, fontSize = 12.sp)
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        // The order's own quantity falls back to 1 when no order is loaded. It is
                        // separate from state.qty, which the stepper below edits.
                        Text("共 ${order?.qty ?: 1} 件", color = SubText, fontSize = 13.sp)
                        Spacer(modifier = Modifier.weight(1f))
                        // Missing freight is formatted as 0.0 rather than being hidden.
                        Text("总运费 ${formatOrderPrice(order?.freight ?: 0.0)}", color = SubText, fontSize = 13.sp)
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    HorizontalDivider(color = Color(0xFFF0F0F0))

                    // A null selectedType label makes ApplySelectRow show the placeholder instead.
                    ApplySelectRow(
                        label = "售后类型",
                        value = state.selectedType?.label,
                        placeholder = "请选择类型",
                        onClick = onShowType,
                    )
                    HorizontalDivider(color = Color(0xFFF0F0F0))
                    // The shown reason text comes from state.reasonDisplay(), not from
                    // selectedReason directly.
                    ApplySelectRow(
                        label = "售后原因",
                        value = state.reasonDisplay(),
                        placeholder = "请选择原因",
                        onClick = onShowReason,
                    )
                    HorizontalDivider(color = Color(0xFFF0F0F0))

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("申请数量", modifier = Modifier.weight(1f), color = Color(0xFF333333), fontSize = 15.sp)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Both stepper buttons only report the tap. The number between them is
                            // whatever state.qty holds after the view model handles it.
                            IconButton(onClick = onQtyMinus, modifier = Modifier.size(32.dp)) {
                                Icon(Icons.Outlined.Remove, contentDescription = "减少")
                            }
                            Text(
                                text = state.qty.toString(),
                                modifier = Modifier.width(28.dp),
                                textAlign = TextAlign.Center,
                                fontSize = 16.sp,
                            )
                            IconButton(onClick = onQtyPlus, modifier = Modifier.size(32.dp)) {
                                Icon(Icons.Outlined.Add, contentDescription = "增加")
                            }
                        }
                    }
                    HorizontalDivider(color = Color(0xFFF0F0F0))

                    Spacer(modifier = Modifier.height(14.dp))
                    Text("补充说明（选填）", color = Color(0xFF333333), fontSize = 15.sp)
                    Spacer(modifier = Modifier.height(8.dp))
                    // The field is controlled: its value is state.evidenceText, so each keystroke
                    // must come back through onEvidenceChange and new state, or the text will not
                    // change.
                    BasicTextField(
                        value = state.evidenceText,
                        onValueChange = onEvidenceChange,
                        textStyle = TextStyle(color = Color.Black, fontSize = 14.sp),
                        cursorBrush = SolidColor(BrandRed),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(88.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFFF7F7F7))
                            .padding(12.dp),
                        decorationBox = { inner ->
                            Box {
                                // The hint is drawn only while the text is empty. The inner field
                                // is drawn after it in the same Box, so the cursor appears over
                                // the hint.
                                if (state.evidenceText.isEmpty()) {
                                    Text("请填写售后说明", color = SubText, fontSize = 14.sp)
                                }
                                inner()
                            }
                        },
                    )
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(16.dp),
                ) {
                    // While submitting, the button dims to 60% black, stops responding to clicks
                    // and shows a spinner instead of its label. This keeps repeated taps from
                    // calling onSubmit during a request in progress.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .clip(RoundedCornerShape(23.dp))
                            .background(if (state.submitting) Color.Black.copy(alpha = 0.6f) else Color.Black)
                            .clickable(enabled = !state.submitting, onClick = onSubmit),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (state.submitting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = Color.White,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text("提交申请", color = Color.White, fontSize = 16.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Tappable label, value and chevron row used for the type and reason pickers. The whole row is the
 * click target.
 */
@Composable
private fun ApplySelectRow(
    label: String,
    value: String?,
    placeholder: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), color = Color(0xFF333333), fontSize = 15.sp)
        Text(
            text = value?.takeIf { it.isNotBlank() } ?: placeholder,
            color = if (value.isNullOrBlank()) SubText else Color(0xFF333333),
            fontSize = 15.sp,
        )
        // The chevron is decorative, so it has no content description; the row's texts carry the
        // meaning.
        Icon(Icons.Outlined.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = SubText)
    }
}
