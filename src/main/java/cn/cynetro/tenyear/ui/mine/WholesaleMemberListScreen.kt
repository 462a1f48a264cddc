/*
 * Shows a paged list of direct or team wholesale members under a header whose title follows the
 * type. The route gets a view model keyed by type, collects its state with the lifecycle and
 * passes one-time events to a WholesaleMemberListToastCollector. A nearEnd flag derived from the
 * list state is watched through snapshotFlow and fed to a load-more collector that is rebuilt for
 * each state and holds viewModel::loadMore. The body is a spinner, a message, or the member rows
 * with an optional footer spinner.
 */
package cn.cynetro.tenyear.ui.mine

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.WholesaleMemberItem
import cn.cynetro.tenyear.ui.components.UserAvatar
import cn.cynetro.tenyear.ui.components.nearEnd

/**
 * Internal, and the mine tab's menu rows use it too.
 */
internal val LineColor = Color(0xFFEEEEEE)

/** 直属 / 团队批发会员列表。 */
@Composable
fun WholesaleMemberListRoute(
    type: WholesaleMemberListType,
    onBack: () -> Unit,
    viewModel: WholesaleMemberListViewModel = viewModel(
        key = type.name,
        factory = WholesaleMemberListViewModelFactory(LocalContext.current.applicationContext as Application, type),
    ),
) {
    // The default view model is keyed by type.name, so DIRECT and TEAM get separate instances in
    // the same store, each built by the factory with the Application and its type.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        // Built once inside the effect and reused for every event.
        val collector = WholesaleMemberListToastCollector(context)
        viewModel.events.collect { collector(it) }
    }
    val listState = rememberLazyListState()
    // derivedStateOf recomputes on scroll but only notifies readers when the Boolean flips, so
    // snapshotFlow below emits only on changes.
    val nearEnd by remember { derivedStateOf { listState.nearEnd() } }
    // A collector per state, so it reads the current hasMore.
    LaunchedEffect(state) {
        // Because the effect restarts for each state, snapshotFlow first emits the current
        // nearEnd, so a flag that is still true is delivered again after every state change.
        snapshotFlow { nearEnd }.collect(WholesaleMemberListLoadMoreCollector(state, viewModel::loadMore))
    }
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).statusBarsPadding()) {
        Box(modifier = Modifier.fillMaxWidth().height(52.dp).background(Color.White)) {
            IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            Text(
                text = if (type == WholesaleMemberListType.DIRECT) "直属批发" else "团队批发",
                modifier = Modifier.align(Alignment.Center),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        when {
            // The full-body spinner shows only while loading with no items; once items exist, a
            // reload keeps them on screen.
            state.loading && state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color.Black)
            }
            // Empty and not loading: the error message if there is one, else the 暂无会员 placeholder.
            // An error that arrives while items exist shows no text, and the list stays.
            state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = state.errorMessage ?: "暂无会员", color = Color(0xFF888888), fontSize = 15.sp)
            }
            else -> LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                // Built from the current items each time the list content runs, then called with
                // the item scope and index for each row.
                val content = WholesaleMemberItemContent(state.items)
                items(count = state.items.size) { index -> content(this, index) }
                // Footer spinner after the last member while loadingMore is set.
                if (state.loadingMore) item {
                    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    }
                }
            }
        }
    }
}

/**
 * One member: a 44dp avatar, so with 16dp padding and a 12dp gap the text starts at 72dp, where
 * the divider below the row starts.
 */
@Composable
internal fun WholesaleMemberRow(member: WholesaleMemberItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(avatarUrl = member.avatar, size = 44.dp)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // A null or blank nickname falls back to mobile; with both missing the line is empty.
            Text(
                text = member.nickname.orEmpty().ifBlank { member.mobile.orEmpty() },
                color = Color(0xFF222222),
                fontSize = 15.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // Joins the non-blank values of mobile and agentLevelName with two spaces: a blank
            // mobile with level "A" gives "A", and both blank gives an empty line. maxLines 1
            // clips without an ellipsis.
            Text(
                text = listOfNotNull(member.mobile?.takeIf { it.isNotBlank() }, member.agentLevelName?.takeIf { it.isNotBlank() })
                    .joinToString("  "),
                color = Color(0xFF888888),
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
    }
}
