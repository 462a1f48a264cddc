/*
 * Shows the order filter as a bottom sheet that edits a draft OrderFilterState only through
 * callbacks. Nothing is applied until onApply is called. The caller owns the draft and the
 * wholesale picker flag. The sheet keeps only showRangePicker locally. Text fields and chips
 * report each change straight away. The wholesale dialog and the date range dialog are composed
 * next to the sheet, and each shows only while its flag is true.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem
import java.time.Instant
import java.time.ZoneOffset

/** 订单筛选：订单编码、收货人、手机号、商品名、日期（快捷或区间）、批发商（可含下级）。 */
@Composable
fun OrderFilterSheet(
    draft: OrderFilterState,
    showWholesalePicker: Boolean,
    wholesaleOptions: List<WholesaleSwitchItem>,
    onDismiss: () -> Unit,
    onOrderNo: (String) -> Unit,
    onReceiverName: (String) -> Unit,
    onReceiverMobile: (String) -> Unit,
    onGoodsName: (String) -> Unit,
    onIncludeSubordinates: (Boolean) -> Unit,
    onDateQuick: (OrderDateQuick) -> Unit,
    onDateRange: (String, String) -> Unit,
    onShowWholesalePicker: (Boolean) -> Unit,
    onSelectWholesale: (WholesaleSwitchItem) -> Unit,
    onClearWholesale: () -> Unit,
    onReset: () -> Unit,
    onApply: () -> Unit,
) {
    // This flag is local to the sheet, unlike the wholesale picker, whose visibility comes from
    // showWholesalePicker.
    var showRangePicker by remember { mutableStateOf(false) }
    // skipPartiallyExpanded = true opens the sheet fully expanded, with no half-height state.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // verticalScroll lets the form scroll inside the sheet when it is taller than the screen.
        Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("筛选订单", modifier = Modifier.weight(1f), fontSize = 17.sp, fontWeight = FontWeight.Medium, color = TitleText)
                IconButton(onClick = onDismiss, content = OrderFilterSheetSingletons.closeIcon)
            }
            FilterField("订单编码", draft.orderNo, onOrderNo)
            FilterField("收货人", draft.receiverName, onReceiverName)
            // Only the mobile field asks for a phone keyboard. The others use FilterField's
            // default text keyboard.
            FilterField("收货手机号", draft.receiverMobile, onReceiverMobile, KeyboardType.Phone)
            FilterField("商品名称", draft.goodsName, onGoodsName)
            // The label shows the draft's current from/to dates as formatted by
            // formatOrderDateRange, whichever way they were set.
            FilterLabel("下单日期：${formatOrderDateRange(draft.dateFrom, draft.dateTo)}")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each quick option is selected when it equals draft.dateQuick, and tapping it
                // passes that option to onDateQuick.
                OrderDateQuick.entries.forEach { quick ->
                    FilterChip(selected = draft.dateQuick == quick, onClick = { onDateQuick(quick) }, label = { Text(quick.label) })
                }
                // The custom chip counts as selected whenever dateQuick is null, including a draft
                // with no range at all. Tapping it only opens the range picker, and the draft
                // changes later through onDateRange.
                FilterChip(selected = draft.dateQuick == null, onClick = { showRangePicker = true }, label = { Text("自定义") })
            }
            FilterLabel("批发商")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    draft.wholesaleNickname.ifBlank { "请选择批发商" },
                    modifier = Modifier.weight(1f).clickable { onShowWholesalePicker(true) }.padding(vertical = 8.dp),
                    fontSize = 15.sp,
                    color = if (draft.wholesaleNickname.isBlank()) Placeholder else TitleText,
                )
                // The clear button shows when either a wholesale user id or an invite code is set.
                // The nickname alone does not decide this.
                if (draft.wholesaleUserId != null || !draft.wholesaleInviteCode.isNullOrBlank()) {
                    TextButton(onClick = onClearWholesale) { Text("清除", color = SubText) }
                }
                TextButton(onClick = { onShowWholesalePicker(true) }) { Text("选择", color = BrandRed) }
            }
            // Tapping the row sends the negated flag, and tapping the Checkbox sends its new
            // value, so both routes go to the same onIncludeSubordinates callback.
            Row(modifier = Modifier.clickable { onIncludeSubordinates(!draft.includeSubordinates) }, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = draft.includeSubordinates, onCheckedChange = onIncludeSubordinates)
                Text("包含下级", fontSize = 14.sp, color = TitleText)
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onReset, modifier = Modifier.weight(1f)) { Text("重置", color = TitleText) }
                Button(onClick = onApply, modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = BrandRed)) {
                    Text("确定")
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    // The dialog stays open until the caller sets showWholesalePicker to false. Picking an item
    // only calls onSelectWholesale, and the empty confirmButton means a selection happens by
    // tapping a row.
    if (showWholesalePicker) {
        AlertDialog(
            onDismissRequest = { onShowWholesalePicker(false) },
            title = { Text("选择批发商", fontSize = 17.sp) },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    // Items are keyed by userId, falling back to hashCode when userId is null.
                    // LazyColumn needs these keys to be distinct across the list.
                    items(wholesaleOptions, key = { it.userId ?: it.hashCode() }) { item ->
                        Text(
                            "${item.nickname.orEmpty()}（${item.agentLevelName.orEmpty()} ${item.inviteCode.orEmpty()}）",
                            modifier = Modifier.fillMaxWidth().clickable { onSelectWholesale(item) }.padding(vertical = 12.dp),
                            fontSize = 15.sp,
                            color = TitleText,
                        )
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { onShowWholesalePicker(false) }) { Text("取消", color = SubText) } },
        )
    }
    if (showRangePicker) {
        // This state is remembered inside the if, so it is dropped when the dialog closes and each
        // opening starts with no selection.
        val rangeState = rememberDateRangePickerState()
        // The picker gives UTC midnight millis; the list takes yyyy-MM-dd.
        val day = { ms: Long -> Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().toString() }
        // Times are read as UTC so the picker's midnight value keeps its own day. A local zone
        // west of UTC would turn it into the previous day.
        DatePickerDialog(
            onDismissRequest = { showRangePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val from = rangeState.selectedStartDateMillis
                        val to = rangeState.selectedEndDateMillis ?: from
                        if (from != null && to != null) onDateRange(day(from), day(to))
                        showRangePicker = false
                    },
                ) { Text("确定", color = BrandRed) }
            },
            dismissButton = { TextButton(onClick = { showRangePicker = false }) { Text("取消", color = SubText) } },
        ) {
            // weight(1f) lets the range picker fill the dialog's content column between its title
            // area and the buttons.
            DateRangePicker(state = rangeState, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun FilterLabel(text: String) {
    // The 12dp top and 4dp bottom padding separate a section label from the field above and tie it
    // to the controls below.
    Text(text, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp), fontSize = 14.sp, color = SubText)
}

@Composable
private fun FilterField(label: String, value: String, onChange: (String) -> Unit, keyboardType: KeyboardType = KeyboardType.Text) {
    // singleLine keeps each filter field to one line, and each keystroke is passed straight to
    // onChange without local buffering.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}
