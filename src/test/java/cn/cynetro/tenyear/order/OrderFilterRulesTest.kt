/*
 * Calls OrderViewModel's filter methods directly after logging in and checks uiState. The applied
 * filter and the draft that the filter sheet edits are kept apart: draft changes reach the applied
 * filter only through applyFilter, and resetFilter brings back the signed-in default.
 */
package cn.cynetro.tenyear.order

import android.app.Application
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem
import cn.cynetro.tenyear.ui.order.OrderDateQuick
import cn.cynetro.tenyear.ui.order.OrderViewModel
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** How OrderViewModel builds the filter: date presets, the draft, apply and reset. */
class OrderFilterRulesTest : AppTest() {
    @Test
    fun datePresetsAndRangeSetBothEnds() {
        loginAs("13800000001")
        val vm = OrderViewModel(context as Application)
        val today = LocalDate.now()
        // The default range is the last seven days including today: if today is the 10th, from the
        // 4th to the 10th.
        with(vm.uiState.value.filter) { assertEquals(listOf(today.minusDays(6).toString(), today.toString()), listOf(dateFrom, dateTo)) }
        vm.onDraftDateQuick(OrderDateQuick.TODAY)
        with(vm.uiState.value.draftFilter) { assertEquals(listOf(today.toString(), today.toString()), listOf(dateFrom, dateTo)) }
        vm.onDraftDateQuick(OrderDateQuick.THIS_MONTH)
        // This month's preset starts on day 1.
        assertEquals(today.withDayOfMonth(1).toString(), vm.uiState.value.draftFilter.dateFrom)
        vm.onDraftDateRange("2024-01-02", "2024-01-31")
        // A picked range clears the quick preset to null.
        with(vm.uiState.value.draftFilter) { assertEquals(listOf("2024-01-02", "2024-01-31", null), listOf(dateFrom, dateTo, dateQuick)) }
    }

    @Test
    fun draftAppliesOnlyOnApplyAndResetRestoresTheSignedInDefault() {
        loginAs("13800000001")
        val vm = OrderViewModel(context as Application)
        val default = vm.uiState.value.filter
        // The signed-in user's own id is the default wholesale user.
        assertEquals(1, default.wholesaleUserId)
        vm.showFilterSheet(true)
        // Separators are dropped and the 14 digits are cut to the first 11.
        vm.onDraftReceiverMobile("138-0000 0001 2345")
        assertEquals("13800000001", vm.uiState.value.draftFilter.receiverMobile)
        vm.showFilterSheet(true)
        // Opening the sheet again rebuilds the draft from the applied filter, which never got the
        // typed mobile.
        assertEquals("", vm.uiState.value.draftFilter.receiverMobile)
        vm.onSelectWholesale(WholesaleSwitchItem(userId = 8, nickname = " ", inviteCode = "INV8"))
        // A blank nickname falls back to the invite code.
        assertEquals("INV8", vm.uiState.value.draftFilter.wholesaleNickname)
        vm.applyFilter()
        assertEquals(8, vm.uiState.value.filter.wholesaleUserId)
        // Applying also closes the sheet.
        assertFalse(vm.uiState.value.showFilterSheet)
        vm.clearWholesale()
        // clearWholesale clears only the draft.
        assertNull(vm.uiState.value.draftFilter.wholesaleUserId)
        vm.resetFilter()
        assertEquals(default, vm.uiState.value.filter)
    }
}
