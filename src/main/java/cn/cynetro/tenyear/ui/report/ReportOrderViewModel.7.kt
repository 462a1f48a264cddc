package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.GroupBuyReportOrderRequest
import cn.cynetro.tenyear.data.model.OrderDeleteRequest
import cn.cynetro.tenyear.data.model.OrderReportItem
import cn.cynetro.tenyear.data.model.OrderReportRequest
import cn.cynetro.tenyear.data.model.ReportReceiver
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Submit flow: checks the form, confirms the realname step, and sends the order or its group-buy lines.
class ReportOrderViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    private val isGroupBuy: Boolean = savedStateHandle.get<Int>("eventId") != null
    private val eventId: Int = savedStateHandle["eventId"] ?: -1
    private val goodsId: Int = savedStateHandle["goodsId"] ?: -1

    private val _uiState = MutableStateFlow(ReportOrderUiState())
    private val _events = MutableSharedFlow<ReportOrderEvent>()

fun submit() {
        val s = _uiState.value
        if (s.submitting) return
        if (s.lines.isEmpty()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast(if (s.isGroupBuy) "请先添加商品规格" else "请至少添加一个商品")) }
            return
        }
        if (s.isGroupBuy) {
            val slotsPerBundle = s.selectQty.coerceAtLeast(1)
            // A bundle of selectQty slots must be filled exactly. For example, selectQty 3 with
            // totalQty 7 is rejected, and 6 passes. A selectQty of 0 is raised to 1, and 1 skips
            // the check.
            if (slotsPerBundle > 1 && s.totalQty % slotsPerBundle != 0) {
                viewModelScope.launch {
                    _events.emit(
                        ReportOrderEvent.Toast(
                            "件数须为${slotsPerBundle}的倍数（当前${s.totalQty}件）"
                        )
                    )
                }
                return
            }
        }
        val name = s.name.trim()
        val mobile = s.mobile.trim()
        val province = s.province.trim()
        val city = s.city.trim()
        val address = s.address.trim()
        if (name.isBlank() || mobile.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请填写收件人姓名和手机号")) }
            return
        }
        if (province.isBlank() || city.isBlank() || address.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请完善收货地址")) }
            return
        }
        // A blank district is sent as null, not as an empty string.
        val district = s.district.trim().takeIf { it.isNotBlank() }
        val receiver = ReportReceiver(name, mobile, province, city, district, address)

        viewModelScope.launch {
            // 提交前强制实名检测：未通过则拦截提交
            if (!ensureRealname()) return@launch
            _uiState.update { it.copy(submitting = true) }
            try {
                // 编辑模式：先删除原单
                if (s.isEditMode && s.editOrderId != null) {
                    val delResp = RetrofitClient.api.orderDelete(
                        OrderDeleteRequest(id = s.editOrderId, orderNo = s.editOrderNo)
                    )
                    if (delResp.code != 0) {
                        _events.emit(ReportOrderEvent.Toast("原订单删除失败：${delResp.message ?: ""}"))
                        return@launch
                    }
                }
                if (!s.isGroupBuy) {
                    // Lines without a skuId are dropped. If that leaves nothing, the form is
                    // rejected even though lines was non-empty.
                    val items = s.lines.mapNotNull { line ->
                        val skuId = line.sku.skuId ?: return@mapNotNull null
                        // A goodsId of 0 or below is sent as null.
                        val gid = line.goodsId.takeIf { it > 0 }
                        OrderReportItem(goodsId = gid, skuId = skuId, qty = line.qty)
                    }
                    if (items.isEmpty()) {
                        _events.emit(ReportOrderEvent.Toast("请至少添加一个商品"))
                        return@launch
                    }
                    val resp = RetrofitClient.api.orderReport(
                        OrderReportRequest(
                            type = "normal",
                            receiver = receiver,
                            items = items
                        )
                    )
                    if (resp.code != 0) {
                        handleReportFail(resp.code, resp.message)
                        return@launch
                    }
                } else {
                    // 团购模式：按每个 sku 单独调接口
                    for (line in s.lines) {
                        val skuId = line.sku.skuId ?: continue
                        // A line without a positive goodsId falls back to the goodsId from saved
                        // state, which is -1 when absent.
                        val gid = line.goodsId.takeIf { it > 0 } ?: goodsId
                        val resp = RetrofitClient.api.groupBuyReportOrder(
                            GroupBuyReportOrderRequest(
                                eventId = eventId,
                                goodsId = gid,
                                skuId = skuId,
                                qty = line.qty,
                                receiver = receiver
                            )
                        )
                        // Each line is its own request, so lines sent before a failing one stay
                        // submitted. The loop stops at the first non-zero code.
                        if (resp.code != 0) {
                            handleReportFail(resp.code, resp.message)
                            return@launch
                        }
                    }
                }
                _events.emit(ReportOrderEvent.Toast(if (s.isEditMode) "修改成功" else "报单成功"))
                _events.emit(ReportOrderEvent.Success)
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            } finally {
                // This runs on every return@launch and on exceptions, so the form never stays
                // locked.
                _uiState.update { it.copy(submitting = false) }
            }
        }
    }
}
