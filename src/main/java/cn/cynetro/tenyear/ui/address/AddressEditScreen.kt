/*
 * Builds the Compose screen for adding or editing a recipient address: a paste-and-parse text box,
 * name and mobile fields, a province/city/district picker and a detail-address field. The route
 * function collects the view model's UI state and one-shot events, then passes a single
 * AddressEditUiState down to a stateless screen. Every user action goes back up as a lambda bound
 * to a view model method, so the screen keeps no editable data of its own. The region bottom sheet
 * shows temporary indices that reach the form fields only through the confirm callback. The
 * loading, parsing, saving and regionLoading flags swap content for progress spinners.
 */
package cn.cynetro.tenyear.ui.address

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.CircularProgressIndicator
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
import kotlinx.coroutines.flow.collectLatest

/** 收件人信息编辑：粘贴识别 + 智能拆分 + 省市区选择 + 详细地址。 */
@Composable
fun AddressEditRoute(
    addressId: Int?,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    viewModel: AddressEditViewModel = viewModel(
        factory = AddressEditViewModelFactory(LocalContext.current.applicationContext as Application, addressId)
    )
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // updates pause while the screen is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, this effect starts once when the route enters composition and is not
    // restarted on recomposition. The context and onSaved used in the handlers are the ones
    // captured on that first run. collectLatest would cancel an unfinished handler if a newer
    // event arrived, but both branches return at once.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            when (event) {
                is AddressEditEvent.Toast -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                // Saving only raises the event; leaving the screen is up to the caller's onSaved.
                AddressEditEvent.Saved -> onSaved()
            }
        }
    }
    // The route passes method references straight through, so the screen can be previewed or
    // tested with plain lambdas and no view model.
    AddressEditScreen(
        state = state,
        onBack = onBack,
        onPasteTextChange = viewModel::onPasteTextChange,
        onPasteAndParse = { pasteFromClipboard(context, viewModel, state) },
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
 * Reads only the first item of the primary clip and chooses between two view model calls. If the
 * clipboard is empty but the paste box already has text, the existing text is parsed. Otherwise
 * the clipboard text is handed over. With a clipboard of "abc", applyClipboardAndParse("abc") runs
 * even if the box has text. With both empty, it runs with "".
 */
private fun pasteFromClipboard(context: Context, model: AddressEditViewModel, state: AddressEditUiState) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Each null step (no clip, no item, no text) collapses to "" through orEmpty. coerceToText
    // turns non-text clip items, such as URIs, into a string, so this branch does not need to
    // check the MIME type.
    val text = clipboard.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString().orEmpty()
    // state is the snapshot captured when the lambda was built on the last recomposition, so
    // pasteText is the most recently composed value.
    if (text.isBlank() && state.pasteText.isNotBlank()) {
        // 用户已在输入框写好文本，直接识别
        model.parseCurrent()
    } else {
        model.applyClipboardAndParse(text)
    }
}

/**
 * Stateless screen: everything it draws comes from state, and every edit is forwarded through a
 * callback without being stored here.
 */
@Composable
fun AddressEditScreen(
    state: AddressEditUiState,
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
    // Only non-blank parts are joined, with a single space. Province "广东省" with a blank city and
    // district gives "广东省". All three blank give "", which switches the row to the "请选择"
    // placeholder and the grey tint.
    val regionText = listOf(state.province, state.city, state.district)
        .filter { it.isNotBlank() }
        .joinToString(" ")
    // Insets are applied to the whole page so the white top bar and the bottom save button both
    // sit clear of the system bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBg)
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶部栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 4.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back icon has no content description, so screen readers announce only a button.
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    tint = TitleText,
                )
            }
            // Title text depends on isEdit. weight(1f) lets it take all width between the back
            // button and the trailing spacer.
            Text(
                text = if (state.isEdit) "编辑地址" else "新增地址",
                modifier = Modifier.weight(1f),
                color = TitleText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // Reserves width on the right to offset the back button on the left, keeping the
            // centred title visually centred on the page.
            Spacer(Modifier.width(48.dp))
        }

        // While loading, only the top bar and this spinner are shown. The form and the save button
        // live in the else branch, so saving cannot be triggered before the data arrives.
        if (state.loading) {
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = Color(0xFFF43636),
                )
            }
        } else {
            // weight(1f) gives the scrollable form all height left over after the top bar and save
            // button, so the save button stays pinned at the bottom while the form scrolls.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // ===== 粘贴识别区 =====
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFFF7F7F7))
                            .padding(12.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The paste box has a fixed 72dp height and is not single-line, so longer
                        // pasted text wraps and scrolls inside the box.
                        BasicTextField(
                            value = state.pasteText,
                            onValueChange = onPasteTextChange,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(72.dp),
                            textStyle = TextStyle(color = TitleText, fontSize = 14.sp, lineHeight = 20.sp),
                            cursorBrush = SolidColor(TitleText),
                            decorationBox = { inner ->
                                Box(contentAlignment = Alignment.TopStart) {
                                    // The hint is drawn in the same Box before inner(), so the
                                    // cursor and typed text draw on top. It disappears as soon as
                                    // one character is entered.
                                    if (state.pasteText.isEmpty()) {
                                        Text(
                                            text = "「粘贴识别」或输入文本，智能拆分姓名、电话和地址",
                                            color = Placeholder,
                                            fontSize = 14.sp,
                                            lineHeight = 20.sp,
                                        )
                                    }
                                    inner()
                                }
                            },
                        )
                        Spacer(Modifier.height(8.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // clip comes before border and clickable so the ripple follows the
                            // rounded corners. The click is disabled while parsing, which stops a
                            // second parse from starting mid-request.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(16.dp))
                                    .border(1.dp, Color.Black, RoundedCornerShape(16.dp))
                                    .clickable(enabled = !state.parsing) { onPasteAndParse() }
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // The spinner replaces the label, so the pill shrinks to the
                                // spinner's size while parsing.
                                if (state.parsing) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(14.dp),
                                        color = TitleText,
                                        strokeWidth = 2.dp,
                                    )
                                } else {
                                    Text("粘贴并识别", color = TitleText, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))

                // ===== 表单：姓名 / 手机 / 省市区 / 详细地址 =====
                Column(
                    modifier = Modifier
                        .background(Color.White),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The name and mobile rows share FormRow; only the label, value, placeholder
                    // and callback differ.
                    FormRow(
                        label = "收件人名称",
                        value = state.name,
                        placeholder = "请输入收件人名称",
                        onValueChange = onNameChange,
                    )
                    // Dividers start 16dp in to match the rows' horizontal padding.
                    HorizontalDivider(modifier = Modifier.padding(start = 16.dp), thickness = 0.5.dp, color = LineColor)
                    FormRow(
                        label = "手机号码",
                        value = state.mobile,
                        placeholder = "请输入手机号码",
                        onValueChange = onMobileChange,
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 16.dp), thickness = 0.5.dp, color = LineColor)
                    // The region row holds no text field. The whole row is clickable and only
                    // opens the picker, so the region can change only through the sheet.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onOpenRegion() }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "省/市/区", color = LabelText, fontSize = 15.sp,
                            modifier = Modifier.width(88.dp),
                        )
                        // Icon tint and text colour both key off regionText, so an unset region
                        // reads entirely as a placeholder.
                        Icon(
                            imageVector = Icons.Outlined.LocationOn,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = if (regionText.isBlank()) Placeholder else TitleText,
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text = regionText.ifBlank { "请选择" },
                            modifier = Modifier.weight(1f),
                            color = if (regionText.isBlank()) Placeholder else TitleText,
                            fontSize = 15.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Icon(
                            imageVector = Icons.Outlined.ChevronRight,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = Placeholder,
                        )
                    }
                    HorizontalDivider(modifier = Modifier.padding(start = 16.dp), thickness = 0.5.dp, color = LineColor)
                    // Top alignment here, with 2dp of top padding on the label, lines the label up
                    // with the first line of a possibly two-line address.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = "详细地址", color = LabelText, fontSize = 15.sp,
                            modifier = Modifier
                                .width(88.dp)
                                .padding(top = 2.dp),
                        )
                        // Not single-line and fixed at 48dp with a 22sp line height, so about two
                        // lines are visible and further lines scroll inside the field.
                        BasicTextField(
                            value = state.address,
                            onValueChange = onAddressChange,
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            textStyle = TextStyle(color = TitleText, fontSize = 15.sp, lineHeight = 22.sp),
                            cursorBrush = SolidColor(TitleText),
                            decorationBox = { inner ->
                                Box(contentAlignment = Alignment.TopStart) {
                                    if (state.address.isEmpty()) {
                                        Text(
                                            text = "请输入详细信息包括小区、楼栋号、门牌号等",
                                            color = Placeholder,
                                            fontSize = 15.sp,
                                            lineHeight = 22.sp,
                                        )
                                    }
                                    inner()
                                }
                            },
                        )
                    }
                }
            }

            // ===== 保存按钮 =====
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // clip comes before background and clickable so both the fill and the ripple are
                // rounded. Disabling the click while saving prevents duplicate save requests.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(Color.Black)
                        .clickable(enabled = !state.saving) { onSave() },
                    contentAlignment = Alignment.Center,
                ) {
                    if (state.saving) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text("保存", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    }

    // The sheet is composed outside the page Column, so it overlays the whole screen. Because its
    // sheet state is remembered inside this if, a fresh state is created each time the picker
    // opens. skipPartiallyExpanded makes it open fully at once.
    if (state.showRegionPicker) {
        ModalBottomSheet(
            onDismissRequest = onDismissRegion,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color.White,
        ) {
            // Receives the temporary indices, not the confirmed province, city and district.
            // Scrolling and tapping here change nothing in the form until onConfirmRegion runs.
            // Cancel and outside dismissal both call onDismissRegion.
            RegionPickerSheet(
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
 * Single-line labelled field for short values. The fixed 88dp label width keeps all inputs in the
 * form aligned in one column.
 */
@Composable
private fun FormRow(
    label: String,
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label, color = LabelText, fontSize = 15.sp,
            modifier = Modifier.width(88.dp),
        )
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            textStyle = TextStyle(color = TitleText, fontSize = 15.sp),
            cursorBrush = SolidColor(TitleText),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.TopStart) {
                    // Same placeholder pattern as the larger fields: the hint shows only while
                    // value is empty and sits under the inner text field.
                    if (value.isEmpty()) {
                        Text(text = placeholder, color = Placeholder, fontSize = 15.sp)
                    }
                    inner()
                }
            },
        )
    }
}

/**
 * Button bar over three equal-width columns for province, city and district. Each column reports
 * only a tapped index, and how that changes the lists below it is left to the callbacks.
 */
@Composable
private fun RegionPickerSheet(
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
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶部按钮条
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel and confirm are plain clickable texts rather than buttons, so their touch
            // area is just the text bounds.
            Text("取消", color = TitleText, fontSize = 16.sp, modifier = Modifier.clickable { onCancel() })
            Text("确定", color = AccentBlue, fontSize = 16.sp, modifier = Modifier.clickable { onConfirm() })
        }
        HorizontalDivider(thickness = 0.5.dp, color = LineColor)

        // The fixed 220dp height keeps the sheet the same size while lists load or are empty, and
        // gives each LazyColumn a bounded height.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(220.dp), contentAlignment = Alignment.TopStart) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Province, city and district columns get equal weight, so each takes a third of
                // the width whatever the name lengths.
                RegionColumn(
                    items = provinces,
                    selectedIndex = provinceIndex,
                    onSelect = onProvince,
                    modifier = Modifier.weight(1f),
                )
                RegionColumn(
                    items = cities,
                    selectedIndex = cityIndex,
                    onSelect = onCity,
                    modifier = Modifier.weight(1f),
                )
                RegionColumn(
                    items = districts,
                    selectedIndex = districtIndex,
                    onSelect = onDistrict,
                    modifier = Modifier.weight(1f),
                )
            }
            // The half-transparent overlay is drawn after the Row, so it sits on top of all three
            // columns and dims them while loading.
            if (loading) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = AccentBlue, strokeWidth = 2.dp)
                }
            }
        }
    }
}

/**
 * One scrollable list of area names that highlights the item at selectedIndex and reports taps by
 * position.
 */
@Composable
private fun RegionColumn(
    items: List<AreaItem>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val state = rememberLazyListState()
    // Keyed on both items and selectedIndex, so the effect reruns when a list is replaced or the
    // selection changes and scrolls the selected row to the top. The range check skips scrolling
    // for -1 or a stale index. For example, index 5 against a new 3-item list does nothing.
    LaunchedEffect(items, selectedIndex) {
        if (items.isNotEmpty() && selectedIndex in items.indices) {
            state.scrollToItem(selectedIndex)
        }
    }
    LazyColumn(
        modifier = modifier.fillMaxHeight(),
        state = state,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An empty list shows a single "暂无数据" row, so a column waiting on its parent's selection
        // is not left blank.
        if (items.isEmpty()) {
            item {
                Text(
                    text = "暂无数据",
                    modifier = Modifier.padding(vertical = 12.dp),
                    color = Placeholder,
                    fontSize = 14.sp,
                )
            }
        } else {
            // Rows are identified by position, and onSelect gets that index rather than the
            // AreaItem itself.
            itemsIndexed(items) { index, item ->
                val selected = index == selectedIndex
                // A null name shows as an empty row that can still be tapped. The selected row is
                // set apart by a darker colour and medium weight.
                Text(
                    text = item.name.orEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(index) }
                        .padding(vertical = 10.dp),
                    color = if (selected) TitleText else LabelText,
                    fontSize = 15.sp,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Page palette. Only TitleText and Placeholder are internal, so other files in this module can
 * reuse those two colours; the rest stay private to this file.
 */
private val PageBg = Color(0xFFF5F5F5)
internal val TitleText = Color(0xFF222222)
private val LabelText = Color(0xFF666666)
internal val Placeholder = Color(0xFFBBBBBB)
private val LineColor = Color(0xFFEEEEEE)
private val AccentBlue = Color(0xFF576B95)
