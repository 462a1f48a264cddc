package cn.cynetro.tenyear.ui.order

import android.content.Intent
import android.net.Uri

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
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

import cn.cynetro.tenyear.data.model.AftersaleContactData
import cn.cynetro.tenyear.util.AppToast

import kotlinx.coroutines.flow.collectLatest

private val PageBg = Color(0xFFF5F5F5)

/** 售后联系人管理（下拉刷新 + 卡片 + 拨打） */
@Composable
fun AftersaleContactRoute(
    onBack: () -> Unit,
    model: AftersaleContactViewModel = viewModel(),
) {
    // Stops collecting while the lifecycle is below STARTED and resumes with the latest state.
    val state by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, so events are collected once for as long as this route stays in composition,
    // not restarted on recomposition.
    LaunchedEffect(Unit) {
        model.events.collectLatest { event ->
            when (event) {
                is AftersaleContactEvent.Toast -> AppToast.show(context, event.message)
                is AftersaleContactEvent.Dial -> {
                    // startActivity throws when no app handles ACTION_DIAL; catching it turns that
                    // into a toast instead of a crash. ACTION_DIAL only opens the dialer with the
                    // number filled in, so no call permission is needed.
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${event.mobile}")))
                    }.onFailure {
                        AppToast.show(context, "无法拨打电话")
                    }
                }
            }
        }
    }
    AftersaleContactScreen(
        state = state,
        onBack = onBack,
        onRefresh = model::refresh,
        onCallClick = model::onCallClick,
    )
}

@Composable
fun AftersaleContactScreen(
    state: AftersaleContactUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onCallClick: () -> Unit,
) {
    // 联系人以单个条目形式展示（仅有有效号码时才出现）；空则“暂未配置”。
    val list = buildContactList(state.contact)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBg)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回", tint = TitleText)
            }
            Text(
                "售后联系人管理",
                color = TitleText,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
            )
            // Matches the 48dp back button width so the weighted title stays centered across the
            // full bar.
            Spacer(Modifier.width(48.dp))
        }

        // Shows the pull indicator only while contact data is already on screen; the first load
        // with nothing to show uses the centered spinner below instead, so both never appear
        // together.
        PullToRefreshBox(
            isRefreshing = state.loading && list.isNotEmpty(),
            onRefresh = onRefresh,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Branch order matters: an empty list shows the spinner only if there is no error,
            // then the error with retry, then the "not configured" text. A contact already loaded
            // is still listed even when errorMessage is set.
            when {
                state.loading && list.isEmpty() && state.errorMessage.isNullOrBlank() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = BrandRed, strokeWidth = 2.dp)
                    }
                }

                !state.errorMessage.isNullOrBlank() && list.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(state.errorMessage ?: "", color = SubText, fontSize = 14.sp)
                            Spacer(Modifier.height(12.dp))
                            Text(
                                "点击重试",
                                color = BrandRed,
                                fontSize = 14.sp,
                                modifier = Modifier.clickable(onClick = onRefresh),
                            )
                        }
                    }
                }

                list.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("暂未配置售后联系人", color = SubText, fontSize = 14.sp)
                    }
                }

                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The list holds at most one item, so this key cannot collide; null name
                        // or mobile counts as an empty string.
                        items(
                            list,
                            key = { it.contactMobile.orEmpty() + (it.contactName ?: "") },
                        ) { item ->
                            AftersaleContactCard(data = item, onCallClick = onCallClick)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Yields zero or one element: empty when contact is null or hasContact() is false, so the screen
 * treats that contact as "not configured".
 */
private fun buildContactList(contact: AftersaleContactData?): List<AftersaleContactData> {
    if (contact == null) return emptyList()
    return if (contact.hasContact()) listOf(contact) else emptyList()
}

@Composable
private fun AftersaleContactCard(data: AftersaleContactData, onCallClick: () -> Unit) {
    // Blank values are replaced for display only; mobile "--" is never dialed because dialing goes
    // through onCallClick, not this text.
    val name = data.contactName?.takeIf { it.isNotBlank() } ?: "售后联系人"
    val mobile = data.contactMobile?.takeIf { it.isNotBlank() } ?: "--"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .clickable(onClick = onCallClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("联系人名称", color = SubText, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Text(name, color = TitleText, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(12.dp))
            Text("联系电话", color = SubText, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Text(mobile, color = TitleText, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
        // The round phone button appears only with a non-blank number, while the whole card stays
        // clickable and calls the same onCallClick.
        if (!data.contactMobile.isNullOrBlank()) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color(0x14F43636))
                    .clickable(onClick = onCallClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Phone,
                    contentDescription = "拨打",
                    tint = BrandRed,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
    }
}
