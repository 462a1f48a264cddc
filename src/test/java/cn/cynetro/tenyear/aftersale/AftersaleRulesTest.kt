/*
 * Checks after-sale rules by driving AftersaleApplyViewModel, AftersaleManageViewModel and
 * RefundConfirmViewModel directly, plus one pure check on AftersaleApplyUiState.reasonDisplay.
 * Each ViewModel is built on the test application. Its one-shot events are captured with record
 * before any action is taken. idleUntil then pumps the Robolectric main looper so network results
 * land before the asserts. Tests that touch the network call loginAs before building the
 * ViewModels.
 */
package cn.cynetro.tenyear.aftersale

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.data.model.AftersaleListItem
import cn.cynetro.tenyear.data.model.AftersaleReasonDetailOption
import cn.cynetro.tenyear.data.model.AftersaleReasonOption
import cn.cynetro.tenyear.data.model.AftersaleTypeOptions
import cn.cynetro.tenyear.data.model.RefundConfirmItem
import cn.cynetro.tenyear.ui.order.AftersaleApplyEvent
import cn.cynetro.tenyear.ui.order.AftersaleApplyUiState
import cn.cynetro.tenyear.ui.order.AftersaleApplyViewModel
import cn.cynetro.tenyear.ui.order.AftersaleManageEvent
import cn.cynetro.tenyear.ui.order.AftersaleManageViewModel
import cn.cynetro.tenyear.ui.order.RefundConfirmEvent
import cn.cynetro.tenyear.ui.order.RefundConfirmViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules the after-sale screens rest on, driven on their ViewModels against the stand-in. */
class AftersaleRulesTest : AppTest() {
    /**
     * The ViewModels take an Application, so the inherited context is cast; the cast throws
     * ClassCastException if that context is not the application.
     */
    private val app get() = context as Application

    /** Runs the main looper (where the ViewModels' network results arrive) until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // A fifteen-second wall-clock limit: once it passes, check throws IllegalStateException,
        // so a condition that never becomes true fails the test instead of hanging it.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each pass runs the tasks queued on Robolectric's paused main looper. The 20 ms sleep
            // then lets background work post its result before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Starts collecting in viewModelScope and returns the list it keeps appending to. Call it
     * right after construction so events from the first actions are not lost; collection lasts
     * until the ViewModel is cleared.
     */
    private fun <E> androidx.lifecycle.ViewModel.record(events: Flow<E>): MutableList<E> =
        mutableListOf<E>().also { list -> viewModelScope.launch { events.collect { list += it } } }

    @Test
    fun reasonDisplayJoinsReasonAndDetailOnce() {
        val reason = AftersaleReasonOption(label = "商品缺件")
        // A detail with no reason selected yields null: a reason must be chosen for anything to
        // show.
        assertNull(AftersaleApplyUiState(selectedReasonDetail = AftersaleReasonDetailOption(label = "少发")).reasonDisplay())
        assertEquals("商品缺件", AftersaleApplyUiState(selectedReason = reason).reasonDisplay())
        assertEquals("商品缺件 / 少发", AftersaleApplyUiState(selectedReason = reason, selectedReasonDetail = AftersaleReasonDetailOption(label = "少发")).reasonDisplay())
        // A detail whose label equals the reason's label is not repeated, so the result is just
        // "商品缺件" and not "商品缺件 / 商品缺件".
        assertEquals("商品缺件", AftersaleApplyUiState(selectedReason = reason, selectedReasonDetail = AftersaleReasonDetailOption(label = "商品缺件")).reasonDisplay())
    }

    @Test
    fun applyNeedsADetailWhenTheReasonHasSeveralAndKeepsQtyWithinTheOrder() {
        loginAs("13800000003")
        // Order 9 is used because the quantity is checked against it; with this data, its ceiling
        // is 4.
        val vm = AftersaleApplyViewModel(app, 9)
        val events = vm.record(vm.events)
        // Wait until the order is loaded before changing quantity, since the bound comes from the
        // order.
        idleUntil { vm.uiState.value.order != null }
        // Asking for 10 leaves qty at 4, the most that order 9 allows here.
        vm.changeQty(10)
        assertEquals(4, vm.uiState.value.qty)
        vm.selectType(AftersaleTypeOptions.all[0])
        // This reason has two details and none is picked, so submit must refuse.
        vm.selectReason(AftersaleReasonOption(label = "未收到货", details = listOf(AftersaleReasonDetailOption(label = "拒收"), AftersaleReasonDetailOption(label = "快递丢件"))))
        // The sheet is closed first so the last assert shows that submit itself reopened it.
        vm.showReasonDetailSheet(false)
        vm.submit()
        idleUntil { events.isNotEmpty() }
        // single() also fails if submit emitted anything besides the toast.
        assertEquals(AftersaleApplyEvent.Toast("请选择售后理由"), events.single())
        assertTrue(vm.uiState.value.showReasonDetailSheet)
    }

    @Test
    fun filterDialogDropsCancelledEditsAndAppliesTrimmed() {
        loginAs("13800000004")
        val vm = AftersaleManageViewModel(app)
        vm.showFilterDialog(true)
        // The draft keeps the untrimmed text; applyFilter stores it trimmed as orderNo, giving
        // "TY1".
        vm.onDraftOrderNoChange(" TY1 ")
        vm.applyFilter()
        vm.showFilterDialog(true)
        vm.onDraftOrderNoChange("TY2")
        // Closing without applyFilter drops the TY2 edit; reopening reloads the draft from the
        // applied value.
        vm.showFilterDialog(false)
        vm.showFilterDialog(true)
        assertEquals("TY1", vm.uiState.value.orderNo)
        assertEquals("TY1", vm.uiState.value.draftOrderNo)
        // resetFilter empties both the applied value and the draft.
        vm.resetFilter()
        assertEquals("", vm.uiState.value.orderNo)
        assertEquals("", vm.uiState.value.draftOrderNo)
    }

    @Test
    fun rowsWithoutIdOrNumberDoNotOpenAndRefundsNeedAnId() {
        loginAs("13800000004")
        val manage = AftersaleManageViewModel(app)
        val manageEvents = manage.record(manage.events)
        val refund = RefundConfirmViewModel(app)
        val refundEvents = refund.record(refund.events)
        // Both first loads must finish so that the recorded events come only from the clicks
        // below.
        idleUntil { !manage.uiState.value.loading && !refund.uiState.value.loading }
        // A blank aftersaleNo with no id counts as missing: a toast instead of navigation.
        manage.onItemClick(AftersaleListItem(aftersaleNo = " "))
        // A number alone is enough to open; OpenDetail carries a null id and "AS1".
        manage.onItemClick(AftersaleListItem(aftersaleNo = "AS1"))
        // An empty RefundConfirmItem cannot open detail either.
        refund.onItemClick(RefundConfirmItem())
        // approve needs an id; a number alone gives the "售后单无效" toast.
        refund.approve(RefundConfirmItem(aftersaleNo = "AS1"))
        // One event per call above, two on each side.
        idleUntil { manageEvents.size == 2 && refundEvents.size == 2 }
        assertEquals(listOf(AftersaleManageEvent.Toast("无法打开售后详情"), AftersaleManageEvent.OpenDetail(null, "AS1")), manageEvents)
        assertEquals(listOf(RefundConfirmEvent.Toast("无法打开售后详情"), RefundConfirmEvent.Toast("售后单无效")), refundEvents)
    }
}
