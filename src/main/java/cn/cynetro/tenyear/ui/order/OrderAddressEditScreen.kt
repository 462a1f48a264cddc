/*
 * Builds the Compose screen for editing an order's delivery address. The route composable gets a
 * view model made from the order identifiers and starting field values, collects its UI state and
 * passes that state and view-model callbacks into a stateless screen. The screen draws a
 * paste-and-parse box, name, mobile, region and detail rows, and a pinned save button. When
 * state.showRegionPicker is true, a bottom sheet shows three side-by-side lists whose taps only
 * report indices back. The parsing and saving flags disable their buttons and swap the button
 * labels for spinners.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.AreaItem

/**
 * PageBg, LabelText, LineColor and AccentBlue are private to this file, while TitleText and
 * Placeholder are internal, so any file in the module can use those two and is affected by changes
 * to them.
 */
private val PageBg = Color(0xFFF5F5F5)
internal val TitleText = Color(0xFF222222)
private val LabelText = Color(0xFF666666)
internal val Placeholder = Color(0xFFBBBBBB)
private val LineColor = Color(0xFFEEEEEE)
private val AccentBlue = Color(0xFF576B95)

/**
 * The factory arguments are used only when viewModel() creates the instance for the current
 * ViewModelStoreOwner. If an instance already exists for that owner, it is returned as is, so new
 * orderId or init values passed on a later composition do not reach it.
 */
@Composable
fun OrderAddressEditRoute(
    orderId: Int?,
    orderNo: String?,
    initName: String,
    initMobile: String,
    initProvince: String,
    initCity: String,
    initDistrict: String,
    initAddress: String,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    viewModel: OrderAddressEditViewModel = viewModel(
        factory = OrderAddressEditViewModelFactory(
            LocalContext.current.applicationContext as Application,
            orderId,
            orderNo,
            initName,
            initMobile,
            initProvince,
            initCity,
            initDistrict,
            initAddress,
        ),
    ),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Each new
    // uiState value recomposes everything below that reads state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Gets the view model and the onSaved callback on every composition of the route, next to the
    // screen itself.
    OrderAddressEditEventHandler(viewModel, onSaved)

    // The lambda is rebuilt on each recomposition, so it reads the latest state.pasteText. A
    // missing clip or item becomes "" through the safe calls and orEmpty, and coerceToText turns
    // non-text clip items into text. Example: with an empty clipboard and typed text, parseCurrent
    // runs. With both empty, applyClipboardAndParse("") runs. With clipboard text, that text is
    // applied whatever the field holds.
    val onPasteAndParse: () -> Unit = {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val raw = cm.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString().orEmpty()
        // An empty clipboard falls back to parsing the text already typed in.
        if (raw.isBlank() && state.pasteText.isNotBlank()) {
            viewModel.parseCurrent()
        } else {
            viewModel.applyClipboardAndParse(raw)
        }
    }

    OrderAddressEditScreen(
        state = state,
        onBack = onBack,
        onPasteTextChange = viewModel::onPasteTextChange,
        onPasteAndParse = onPasteAndParse,
        onNameChange = viewModel::onNameChange,
        onMobileChange = viewModel::onMobileChange,
        onAddressChange = viewModel::onAddressChange,
        onOpenRegion = viewModel::openRegionPicker,
        onDismissRegion = viewModel::dismissRegionPicker,
        onTempProvince = viewModel::onTempProvinceSelected,
        onTempCity = viewModel::onTempCitySelected,
        onTempDistrict = viewModel::onTempDistrictSelected,
        onConfirmRegion = viewModel::confirmRegion,
        onSave = viewModel::save,
    )
}

/**
 * Holds no state of its own: every edit, tap and picker selection goes out through a callback, and
 * only a new state from the caller changes what is shown.
 */
@Composable
fun OrderAddressEditScreen(
    state: OrderAddressEditUiState,
    onBack: () -> Unit,
    onPasteTextChange: (String) -> Unit,
    onPasteAndParse: () -> Unit,
    onNameChange: (String) -> Unit,
    onMobileChange: (String) -> Unit,
    onAddressChange: (String) -> Unit,
    onOpenRegion: () -> Unit,
    onDismissRegion: () -> Unit,
    onTempProvince: (Int) -> Unit,
    onTempCity: (Int) -> Unit,
    onTempDistrict: (Int) -> Unit,
    onConfirmRegion: () -> Unit,
    onSave: () -> Unit,
) {
    // Blank parts are dropped before joining, so no double spaces appear. Example: province "A",
    // city "", district "C" gives "A C". If all three are blank the result is "", which picks the
    // placeholder color and the fallback text in the region row.
    val regionDisplay = listOf(state.province, state.city, state.district)
        .filter { it.isNotBlank() }
        .joinToString(" ")
    val regionTextColor = if (regionDisplay.isBlank()) Placeholder else TitleText

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBg)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        // Top bar: the back button on the left, a weighted title and a trailing spacer.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    tint = TitleText,
                )
            }
            Text(
                text = "编辑收货地址",
                modifier = Modifier.weight(1f),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                color = TitleText,
                textAlign = TextAlign.Center,
            )
            // Matches the 48dp of the IconButton's minimum touch target on the left, so the
            // weighted title stays centered across the full bar width.
            Spacer(Modifier.width(48.dp))
        }

        // weight(1f) gives this scrolling column all the height left between the top bar and the
        // save bar. The form scrolls while the save button stays pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(16.dp),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFF7F7F7))
                        .padding(12.dp),
                ) {
                    // Not single-line and fixed at 72dp high, so pasted multi-line text wraps and
                    // scrolls inside the field instead of growing the card.
                    BasicTextField(
                        value = state.pasteText,
                        onValueChange = onPasteTextChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(72.dp),
                        textStyle = TextStyle(fontSize = 14.sp, color = TitleText, lineHeight = 20.sp),
                        cursorBrush = SolidColor(TitleText),
                        decorationBox = { innerTextField ->
                            Box {
                                // The hint sits under innerTextField in the same Box and shows
                                // only while the text is empty, so the cursor stays visible over
                                // it.
                                if (state.pasteText.isEmpty()) {
                                    Text(
                                        text = "「粘贴识别」或输入文本，智能拆分姓名、电话和地址",
                                        fontSize = 14.sp,
                                        color = Placeholder,
                                        lineHeight = 20.sp,
                                    )
                                }
                                innerTextField()
                            }
                        },
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.End,
                    ) {
                        // Clipping comes before border and clickable, so the ripple stays inside
                        // the 16dp pill. Disabling the click while state.parsing is true stops a
                        // second parse from starting during a running one.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .border(1.dp, Color.Black, RoundedCornerShape(16.dp))
                                .clickable(enabled = !state.parsing, onClick = onPasteAndParse)
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            // The spinner replaces the label while parsing, and the pill keeps its
                            // padding and border.
                            if (state.parsing) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(14.dp),
                                    strokeWidth = 2.dp,
                                    color = TitleText,
                                )
                            } else {
                                Text(
                                    text = "粘贴并识别",
                                    fontSize = 13.sp,
                                    color = TitleText,
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            Column(
                modifier = Modifier.background(Color.White),
            ) {
                // Each form row gives its text straight to the view model's change handler, with
                // no local copy of the value.
                OrderAddressFormRow(
                    label = "收件人名称",
                    value = state.name,
                    placeholder = "请输入收件人名称",
                    onValueChange = onNameChange,
                )
                HorizontalDivider(
                    modifier = Modifier.padding(start = 16.dp),
                    color = LineColor,
                    thickness = 0.5.dp,
                )
                OrderAddressFormRow(
                    label = "手机号码",
                    value = state.mobile,
                    placeholder = "请输入手机号码",
                    onValueChange = onMobileChange,
                )
                HorizontalDivider(
                    modifier = Modifier.padding(start = 16.dp),
                    color = LineColor,
                    thickness = 0.5.dp,
                )
                // The whole row is the tap target for opening the picker. The text shown here
                // comes from the confirmed province, city and district, not from the temporary
                // picker indices.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onOpenRegion)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "省/市/区",
                        fontSize = 15.sp,
                        color = LabelText,
                        modifier = Modifier.width(88.dp),
                    )
                    // Tinted with regionTextColor, so the pin turns placeholder grey together with
                    // the text when nothing is chosen.
                    Icon(
                        imageVector = Icons.Outlined.LocationOn,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = regionTextColor,
                    )
                    Spacer(Modifier.width(4.dp))
                    // maxLines 1 with an ellipsis keeps long region names from pushing the chevron
                    // off the row.
                    Text(
                        text = regionDisplay.ifBlank { "请选择" },
                        fontSize = 15.sp,
                        color = regionTextColor,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Icon(
                        imageVector = Icons.Outlined.ChevronRight,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Placeholder,
                    )
                }
                HorizontalDivider(
                    modifier = Modifier.padding(start = 16.dp),
                    color = LineColor,
                    thickness = 0.5.dp,
                )
                // Top alignment plus the label's 2dp top padding lines the label up with the first
                // line of the multi-line address field.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = "详细地址",
                        fontSize = 15.sp,
                        color = LabelText,
                        modifier = Modifier
                            .width(88.dp)
                            .padding(top = 2.dp),
                    )
                    // A fixed 48dp height fits about two lines at the 22sp line height (2 × 22 =
                    // 44). Longer addresses scroll inside the field.
                    BasicTextField(
                        value = state.address,
                        onValueChange = onAddressChange,
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        textStyle = TextStyle(fontSize = 15.sp, color = TitleText, lineHeight = 22.sp),
                        cursorBrush = SolidColor(TitleText),
                        decorationBox = { innerTextField ->
                            Box {
                                if (state.address.isEmpty()) {
                                    Text(
                                        text = "请输入详细信息包括小区、楼栋号、门牌号等",
                                        fontSize = 15.sp,
                                        color = Placeholder,
                                        lineHeight = 22.sp,
                                    )
                                }
                                innerTextField()
                            }
                        },
                    )
                }
            }
        }

        // Sits outside the weighted scrolling column, so the save button always stays on screen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // The click is disabled while state.saving is true, which blocks repeated saves until
            // the flag clears. The spinner then replaces the label.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(Color.Black)
                    .clickable(enabled = !state.saving, onClick = onSave),
                contentAlignment = Alignment.Center,
            ) {
                if (state.saving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = Color.White,
                    )
                } else {
                    Text(
                        text = "保存",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color.White,
                    )
                }
            }
        }
    }

    // The sheet exists only while showRegionPicker is true. Swiping it away, tapping outside or
    // pressing Cancel all go to onDismissRegion. The sheet state is remembered inside this branch,
    // so each opening starts fresh. skipPartiallyExpanded opens it fully at once.
    if (state.showRegionPicker) {
        ModalBottomSheet(
            onDismissRequest = onDismissRegion,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color.White,
        ) {
            // Gets the temporary indices, not the confirmed province, city and district, so
            // scrolling and tapping here does not change the form row by itself.
            OrderAddressRegionPickerSheet(
                provinces = state.provinces,
                cities = state.cities,
                districts = state.districts,
                provinceIndex = state.tempProvinceIndex,
                cityIndex = state.tempCityIndex,
                districtIndex = state.tempDistrictIndex,
                loading = state.regionLoading,
                onCancel = onDismissRegion,
                onConfirm = onConfirmRegion,
                onProvince = onTempProvince,
                onCity = onTempCity,
                onDistrict = onTempDistrict,
            )
        }
    }
}

/**
 * A single-line labelled input. The 88dp label width matches the region and detail rows, so all
 * input fields start at the same x position.
 */
@Composable
private fun OrderAddressFormRow(
    label: String,
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            fontSize = 15.sp,
            color = LabelText,
            modifier = Modifier.width(88.dp),
        )
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(fontSize = 15.sp, color = TitleText),
            singleLine = true,
            cursorBrush = SolidColor(TitleText),
            decorationBox = { innerTextField ->
                Box {
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            fontSize = 15.sp,
                            color = Placeholder,
                        )
                    }
                    innerTextField()
                }
            },
        )
    }
}

/**
 * A header with Cancel and Confirm sits above a 220dp area holding three equal-width columns for
 * province, city and district. The header only forwards taps. The index callbacks report positions
 * in the list each column was given.
 */
@Composable
private fun OrderAddressRegionPickerSheet(
    provinces: List<AreaItem>,
    cities: List<AreaItem>,
    districts: List<AreaItem>,
    provinceIndex: Int,
    cityIndex: Int,
    districtIndex: Int,
    loading: Boolean,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    onProvince: (Int) -> Unit,
    onCity: (Int) -> Unit,
    onDistrict: (Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "取消",
                fontSize = 16.sp,
                color = TitleText,
                modifier = Modifier.clickable(onClick = onCancel),
            )
            Text(
                text = "确定",
                fontSize = 16.sp,
                color = AccentBlue,
                modifier = Modifier.clickable(onClick = onConfirm),
            )
        }
        HorizontalDivider(color = LineColor, thickness = 0.5.dp)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp),
        ) {
            Row(modifier = Modifier.fillMaxSize()) {
                OrderAddressRegionColumn(
                    items = provinces,
                    selectedIndex = provinceIndex,
                    onSelect = onProvince,
                    modifier = Modifier.weight(1f),
                )
                OrderAddressRegionColumn(
                    items = cities,
                    selectedIndex = cityIndex,
                    onSelect = onCity,
                    modifier = Modifier.weight(1f),
                )
                OrderAddressRegionColumn(
                    items = districts,
                    selectedIndex = districtIndex,
                    onSelect = onDistrict,
                    modifier = Modifier.weight(1f),
                )
            }
            // Lays a half-transparent white layer with a spinner over all three columns while
            // state.regionLoading is true. The columns stay drawn underneath it.
            if (loading) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 2.dp,
                        color = AccentBlue,
                    )
                }
            }
        }
    }
}

@Composable
private fun OrderAddressRegionColumn(
    items: List<AreaItem>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each column keeps its own scroll state, remembered for as long as the column stays in
    // composition.
    val listState = rememberLazyListState()
    // Keyed on both the list and the index, so it runs again when a new list arrives, such as a
    // new city list after a province change, or when the selection moves. scrollToItem puts the
    // chosen row at the top. Example: index 7 in a 30-item list shows row 7 first.
    LaunchedEffect(items, selectedIndex) {
        // Skips scrolling for indices outside the list. Example: -1, or 5 in a 3-item list, leaves
        // the scroll position unchanged.
        if (items.isNotEmpty() && selectedIndex in items.indices) {
            listState.scrollToItem(selectedIndex)
        }
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An empty list shows a single grey placeholder row, which has no click handler.
        if (items.isEmpty()) {
            item {
                Text(
                    text = "暂无",
                    fontSize = 14.sp,
                    color = Placeholder,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
            }
        } else {
            // A row is highlighted only when its position equals selectedIndex, so an index of -1
            // highlights nothing. A null name shows as empty text. Tapping a row sends that row's
            // position in this list to onSelect.
            itemsIndexed(items) { index, item ->
                val selected = index == selectedIndex
                Text(
                    text = item.name.orEmpty(),
                    fontSize = 14.sp,
                    color = if (selected) TitleText else Placeholder,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(index) }
                        .padding(vertical = 10.dp),
                )
            }
        }
    }
}
