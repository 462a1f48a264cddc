/*
 * Shows the address list from AddressListViewModel's uiState, with a search bar, pull-to-refresh,
 * an edit and a delete action on each card, and a bottom 新增收货地址 button. Toast events go to
 * showAddressListEvent, and a lifecycle observer calls refresh on every resume. pendingDelete
 * holds the address that is waiting for confirmation; the dialog clears it and, on confirm, calls
 * delete with that address's id. AddressCard draws one address and swaps its 删除 for a spinner
 * while that address is being deleted.
 */
package cn.cynetro.tenyear.ui.address

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.AddressItem

/**
 * Grey for secondary text, such as mobile numbers, the empty-list message and the 删除 label.
 */
internal val SubText = Color(0xFF999999)

/** 收货地址列表：搜索、编辑、删除。 */
@Composable
fun AddressListRoute(
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (Int) -> Unit,
    viewModel: AddressListViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on Unit, so events are collected once for as long as the route stays in composition.
    LaunchedEffect(Unit) {
        viewModel.events.collect { showAddressListEvent(context, it) }
    }
    // Reloads on return from address_edit, which only pops.
    DisposableEffect(lifecycleOwner) {
        // Adding the observer replays the lifecycle up to its current state, so ON_RESUME also
        // fires when the screen is first shown and refresh runs then too, not only after a return.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect must end with this result; its dispose is called when the route leaves
        // composition or when lifecycleOwner changes.
        AddressListRouteDisposable(lifecycleOwner, observer)
    }
    // The address waiting for delete confirmation; null means no dialog is shown. It is held with
    // plain remember, so it is lost if the composition is recreated.
    val pendingDelete = remember { mutableStateOf<AddressItem?>(null) }
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).statusBarsPadding().navigationBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The whole round button is the tap target for onBack.
            Box(modifier = Modifier.clickable(onClick = onBack)) { AddressListScreenSingletons.backButton() }
            Text(
                text = "收货地址",
                modifier = Modifier.weight(1f),
                color = TitleText,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // Matches the 32dp back button on the left, so the weighted title is centred across
            // the full row width.
            Spacer(Modifier.width(32.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each keystroke goes to onKeywordChange; a search is also started by the keyboard's
            // search action and by the 搜索 text beside the field.
            BasicTextField(
                value = state.keyword,
                onValueChange = viewModel::onKeywordChange,
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color(0xFFF2F2F2))
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                singleLine = true,
                textStyle = TextStyle(color = TitleText, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.search() }),
                decorationBox = { inner ->
                    Box {
                        // The hint shows only while the keyword is empty; inner() is placed after
                        // it so the typed text is drawn on top.
                        if (state.keyword.isEmpty()) Text("搜索姓名/手机号/地址", color = Placeholder, fontSize = 14.sp)
                        inner()
                    }
                },
            )
            Text(
                text = "搜索",
                modifier = Modifier.clickable { viewModel.search() }.padding(start = 12.dp, top = 6.dp, bottom = 6.dp),
                color = TitleText,
                fontSize = 14.sp,
            )
        }
        // Pull gestures call refresh; the indicator follows state.refreshing, not state.loading.
        PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = viewModel::refresh,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // Order matters here. The spinner shows only when loading with nothing listed, and the
            // error or 暂无收货地址 shows only when the list is empty. So a failed refresh over existing
            // items keeps those items on screen.
            when {
                state.loading && state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color(0xFFF43636))
                }
                state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = state.error ?: "暂无收货地址", color = SubText, fontSize = 15.sp)
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 6.dp)) {
                    // Keys use the address id, falling back to hashCode when the id is null. Each
                    // row is given the LazyItemScope, its index, the items, the state and
                    // pendingDelete, which the dialog below reads.
                    items(
                        count = state.items.size,
                        key = AddressListItemKey({ (it as AddressItem).id ?: it.hashCode() }, state.items),
                        contentType = AddressListItemContentType(AddressListNoContentType, state.items),
                    ) { index ->
                        AddressListItemContent(this, index, state.items, state, onEdit, pendingDelete)
                    }
                    // The footer is the last item and exists only in this branch, so it appears
                    // only when there is at least one address.
                    item(content = AddressListScreenSingletons.listEndFooter)
                }
            }
        }
        // Modifier order shapes the button. Padding comes before height and clip, so the white
        // strip is 44 + 2 × 12 = 68dp tall around a 44dp black pill. Because clickable comes after
        // the padding, taps on the 12dp white margins do nothing.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .height(44.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(Color.Black)
                .clickable(onClick = onAdd),
            contentAlignment = Alignment.Center,
        ) {
            Text("新增收货地址", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
    // Read once into a local, so the button callbacks act on the address that opened the dialog.
    val target = pendingDelete.value
    if (target != null) {
        // Confirm clears pendingDelete before deleting, and an address with a null id simply
        // closes the dialog. Tapping outside or tapping 取消 only clears it.
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDelete.value = null
                        target.id?.let(viewModel::delete)
                    },
                    content = AddressListScreenSingletons.deleteConfirmLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { pendingDelete.value = null },
                    content = AddressListScreenSingletons.deleteCancelLabel,
                )
            },
            title = AddressListScreenSingletons.deleteDialogTitle,
            text = AddressListScreenSingletons.deleteDialogText,
        )
    }
}

/**
 * One address: name and mobile, the full address, then 编辑 and 删除. While [deleting] a spinner
 * takes the place of 删除.
 */
@Composable
internal fun AddressCard(
    item: AddressItem,
    deleting: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // The outer 12/6dp padding spaces the cards apart, clip and the white background form the
    // rounded card, and the inner 16dp padding insets its content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = item.name.orEmpty(), color = TitleText, fontSize = 16.sp)
            Spacer(Modifier.width(12.dp))
            Text(text = item.mobile.orEmpty(), color = SubText, fontSize = 14.sp)
            // The 默认 badge appears only when isDefault is exactly 1; null or any other value shows
            // no badge.
            if (item.isDefault == 1) {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "默认",
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFFF43636))
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 11.sp,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(text = item.fullAddressText(), color = TitleText, fontSize = 14.sp)
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "编辑",
                modifier = Modifier.clickable(onClick = onEdit).padding(horizontal = 8.dp, vertical = 4.dp),
                color = TitleText,
                fontSize = 14.sp,
            )
            // While deleting, the spinner replaces 删除, so the card offers no second delete tap
            // until the flag clears.
            if (deleting) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(horizontal = 8.dp).size(16.dp),
                    color = SubText,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = "删除",
                    modifier = Modifier.clickable(onClick = onDelete).padding(horizontal = 8.dp, vertical = 4.dp),
                    color = SubText,
                    fontSize = 14.sp,
                )
            }
        }
    }
}
