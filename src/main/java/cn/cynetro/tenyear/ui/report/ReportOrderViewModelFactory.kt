/*
 * Builds a ReportOrderViewModel from the screen's arguments in constructor order; orderId and
 * orderNo default to null.
 */
package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ReportOrderViewModelFactory(
  private val isGroupBuy: Boolean,
  private val eventId: Int,
  private val goodsId: Int,
  private val title: String,
  private val cover: String,
  private val skuId: Int?,
  private val orderId: Int? = null,
  private val orderNo: String? = null,
) : ViewModelProvider.Factory {

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // modelClass is not consulted; every call builds a new ReportOrderViewModel from the same
    // stored arguments.
    return ReportOrderViewModel(isGroupBuy, eventId, goodsId, title, cover, skuId, orderId, orderNo) as T
  }
}
