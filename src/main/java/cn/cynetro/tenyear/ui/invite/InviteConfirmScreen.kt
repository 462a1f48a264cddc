/*
 * Draws the invite confirmation page from an InviteConfirmUiState and sends every user action back
 * to InviteConfirmViewModel through callbacks. InviteConfirmRoute links the two: it collects the
 * view model's state and one-off events, then passes state and method references into
 * InviteConfirmScreen. The screen stacks a title bar, a status filter row and a pull-to-refresh
 * body that shows a spinner, an error, an empty message or the invitee list. Tapping a pending row
 * asks the view model to open AuditDialog, which is drawn whenever state.auditTarget is set and
 * stays locked while state.auditing is true.
 */
package cn.cynetro.tenyear.ui.invite

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.InviteeInfo
import cn.cynetro.tenyear.ui.components.UserAvatar
import kotlinx.coroutines.flow.collectLatest

/**
 * A file-private palette shared by the composables below, so rows, chips and the dialog use the
 * same status colors.
 */
private val PageBg = Color(0xFFF5F5F5)
private val SubText = Color(0xFF888888)
private val AccentRed = Color(0xFFF43636)
private val PendingOrange = Color(0xFFFF9800)
private val ApprovedGreen = Color(0xFF4CAF50)
private val HintGray = Color(0xFFBDBDBD)
private val LineGray = Color(0xFFE0E0E0)

@Composable
fun InviteConfirmRoute(
    onBack: () -> Unit,
    viewModel: InviteConfirmViewModel = viewModel()
) {
    // Collection pauses when the lifecycle drops below STARTED, so the screen only recomposes from
    // state while it is visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, so the collector starts once when the route enters composition and is
    // cancelled when it leaves, not on every recomposition. collectLatest cancels a handler that
    // is still running when a newer event arrives.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            handleInviteConfirmEvent(context, event)
        }
    }

    InviteConfirmScreen(
        state = state,
        onBack = onBack,
        onRetry = viewModel::load,
        onStatusFilterChange = viewModel::onStatusFilterChange,
        onItemClick = viewModel::openAuditDialog,
        onDismissAudit = viewModel::dismissAuditDialog,
        onRemarkChange = viewModel::onAuditRemarkChange,
        onApprove = viewModel::approve,
        onReject = viewModel::reject
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteConfirmScreen(
    state: InviteConfirmUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onStatusFilterChange: (InviteAuditStatusFilter) -> Unit,
    onItemClick: (InviteeInfo) -> Unit,
    onDismissAudit: () -> Unit,
    onRemarkChange: (String) -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit
) {
    // The outer Box lets the audit dialog sit over the page column instead of being laid out
    // inside it.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PageBg)
                .statusBarsPadding()
        ) {
            // 顶部标题
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .background(Color.White)
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.align(Alignment.CenterStart)
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "\u8fd4\u56de"
                    )
                }
                Text(
                    text = "\u9080\u8bf7\u786e\u8ba4",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // 筛选栏
            StatusFilterBar(state.statusFilter, onStatusFilterChange)

            // Pull-to-refresh and the error Retry button both call onRetry, which the route binds
            // to viewModel.load. The refresh indicator follows state.loading, so it also shows
            // during loads that were not started by a pull.
            PullToRefreshBox(
                isRefreshing = state.loading,
                onRefresh = onRetry,
                modifier = Modifier.fillMaxSize()
            ) {
                // Branch order matters. The spinner and the error view appear only when there are
                // no items, so a reload or failure with a list already on screen keeps the list
                // visible. With loading=false, no error and no items, the empty-records text
                // shows.
                when {
                    state.loading && state.items.isEmpty() -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(color = Color.Black)
                        }
                    }

                    // A blank error string counts as no error and falls through to the empty-list
                    // branch.
                    !state.errorMessage.isNullOrBlank() && state.items.isEmpty() -> {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = state.errorMessage ?: "",
                                color = SubText
                            )
                            TextButton(onClick = onRetry) { Text("\u91cd\u8bd5") }
                        }
                    }

                    state.items.isEmpty() -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "\u6682\u65e0\u9080\u8bf7\u8bb0\u5f55",
                                color = SubText,
                                fontSize = 15.sp
                            )
                        }
                    }

                    else -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(top = 10.dp, bottom = 24.dp)
                        ) {
                            // Each row needs a stable key. The first non-null of logId, id and
                            // inviteId is used. Only when all three are null does the key fall
                            // back to the mobile text joined with the item's hashCode. For
                            // example, logId=null and id=7 gives key 7, whatever inviteId holds.
                            items(
                                state.items,
                                key = { item ->
                                    item.logId ?: item.id ?: item.inviteId
                                        ?: "${item.displayMobile()}-${item.hashCode()}"
                                }
                            ) { item ->
                                InviteeRow(item = item, onClick = { onItemClick(item) })
                            }
                        }
                    }
                }
            }
        }

        // 审核弹窗
        val auditTarget = state.auditTarget
        // auditTarget is copied to a local val so the null check smart-casts it to InviteeInfo for
        // AuditDialog.
        if (auditTarget != null) {
            AuditDialog(
                target = auditTarget,
                remark = state.auditRemark,
                auditing = state.auditing,
                onRemarkChange = onRemarkChange,
                onDismiss = onDismissAudit,
                onApprove = onApprove,
                onReject = onReject
            )
        }
    }
}

@Composable
private fun StatusFilterBar(
    selected: InviteAuditStatusFilter,
    onSelect: (InviteAuditStatusFilter) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Options are drawn in the enum's declaration order. Tapping the selected option still
        // calls onSelect, so the view model decides whether a repeat selection does anything.
        InviteAuditStatusFilter.entries.forEach { option ->
            val isSelected = option == selected
            // clip comes before background so the fill takes the rounded shape. clickable comes
            // before padding so the whole padded pill responds to taps.
            Text(
                text = option.label,
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (isSelected) AccentRed else Color(0xFFF2F2F2))
                    .clickable { onSelect(option) }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                color = if (isSelected) Color.White else Color(0xFF666666),
                fontSize = 13.sp
            )
        }
    }
}

/**
 * internal rather than private, so code elsewhere in the module can reuse the row.
 */
@Composable
internal fun InviteeRow(item: InviteeInfo, onClick: () -> Unit) {
    val status = item.displayStatus()
    // Status code 1 counts as pending. Only pending rows respond to taps, so approved, rejected or
    // unknown invitees cannot open the audit dialog from here.
    val isPending = status == 1
    // The click modifier is added conditionally through then(...), before padding, so on a pending
    // row the full padded row area is the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .then(if (isPending) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar keeps a fixed 48dp width, and the weighted text column takes whatever width
        // the avatar and the status chip leave over.
        UserAvatar(avatarUrl = item.avatar, size = 48.dp)
        Spacer(modifier = Modifier.width(12.dp))

        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = item.displayName(),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(4.dp))
            val mobile = item.displayMobile()
            // The mobile line is left out when displayMobile() is blank. The 4dp spacer above it
            // is always added.
            if (mobile.isNotBlank()) {
                Text(
                    text = "\u624b\u673a\u53f7\uff1a$mobile",
                    color = SubText,
                    fontSize = 13.sp
                )
            }
            val time = item.displayTime()
            // The time line and its 2dp spacer are added only when the time is non-null and
            // non-blank, so rows without a time leave no gap.
            if (!time.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = "\u65f6\u95f4\uff1a$time",
                    color = SubText,
                    fontSize = 12.sp
                )
            }
        }

        // For pending rows the chip gets the same onClick as the row, so tapping either one opens
        // the dialog. For other statuses the chip is passed null and only displays.
        StatusChipButton(
            status = status,
            onClick = if (isPending) onClick else null
        )
    }
}

@Composable
private fun StatusChipButton(status: Int?, onClick: (() -> Unit)?) {
    // Codes 1, 2 and 3 each map to a label and color. Any other value, including null, returns
    // from the composable before anything is drawn, so that row shows no chip.
    val (label, color) = when (status) {
        1 -> "\u5f85\u5ba1" to PendingOrange
        2 -> "\u901a\u8fc7" to ApprovedGreen
        3 -> "\u62d2\u7edd" to AccentRed
        else -> return
    }
    val shape = RoundedCornerShape(14.dp)
    // The border and text use the full status color, and the fill uses the same color at 8% alpha.
    // For example, code 2 draws a green outline and green text on a faint green background.
    Text(
        text = label,
        modifier = Modifier
            .clip(shape)
            .border(1.dp, color, shape)
            .background(color.copy(alpha = 0.08f))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 5.dp),
        color = color,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun AuditDialog(
    target: InviteeInfo,
    remark: String,
    auditing: Boolean,
    onRemarkChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit
) {
    val shape = RoundedCornerShape(16.dp)
    // A back press or an outside tap is ignored while auditing is true, so the dialog cannot be
    // closed while a decision is being submitted.
    AlertDialog(
        onDismissRequest = { if (!auditing) onDismiss() },
        title = { Text("\u5ba1\u6838\u9080\u8bf7") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = "\u88ab\u9080\u8bf7\u4eba\uff1a" + target.displayName(),
                    color = Color(0xFF333333),
                    fontSize = 14.sp
                )
                val mobile = target.displayMobile()
                // The mobile line and the spacer above it are added only when displayMobile() is
                // not blank, matching the list row.
                if (mobile.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "\u624b\u673a\u53f7\uff1a$mobile",
                        color = SubText,
                        fontSize = 13.sp
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "\u5907\u6ce8",
                    color = Color(0xFF666666),
                    fontSize = 13.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Editing is disabled while auditing, so the remark cannot change after approve or
                // reject has been sent. Each keystroke goes to onRemarkChange, and the field shows
                // only the value held in state.
                BasicTextField(
                    value = remark,
                    onValueChange = onRemarkChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 88.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.dp, LineGray, RoundedCornerShape(8.dp))
                        .padding(12.dp),
                    enabled = !auditing,
                    textStyle = TextStyle(color = Color.Black, fontSize = 14.sp),
                    cursorBrush = SolidColor(AccentRed),
                    decorationBox = { inner ->
                        Box(contentAlignment = Alignment.TopStart) {
                            // The placeholder is drawn only while remark is empty. Because it is
                            // placed before inner() in the same Box, the typed text draws over it
                            // at the top start.
                            if (remark.isEmpty()) {
                                Text(
                                    text = "\u8bf7\u8f93\u5165\u5907\u6ce8\uff08\u62d2\u5ba1\u65f6\u5fc5\u586b\uff09",
                                    color = HintGray,
                                    fontSize = 14.sp
                                )
                            }
                            inner()
                        }
                    }
                )
            }
        },
        confirmButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Reject and Approve share the confirmButton slot inside one Row with equal
                // weights, so they split the width. dismissButton is left empty.
                OutlinedButton(
                    onClick = onReject,
                    modifier = Modifier.weight(1f),
                    enabled = !auditing,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = AccentRed),
                    border = BorderStroke(1.dp, AccentRed)
                ) { Text("\u62d2\u7edd") }
                // disabledContainerColor keeps the button green, at 60% alpha, while auditing
                // disables it, so the spinner below shows on a green background.
                Button(
                    onClick = onApprove,
                    modifier = Modifier.weight(1f),
                    enabled = !auditing,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ApprovedGreen,
                        contentColor = Color.White,
                        disabledContainerColor = ApprovedGreen.copy(alpha = 0.6f)
                    )
                ) {
                    // While auditing, an 18dp white spinner replaces the Approve label. The Reject
                    // label does not change.
                    if (auditing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text("\u901a\u8fc7")
                    }
                }
            }
        },
        dismissButton = {},
        shape = shape,
        containerColor = Color.White
    )
}
