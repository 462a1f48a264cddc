/*
 * Outcomes the report order flow emits: a toast message, NeedRealname, or Success.
 */
package cn.cynetro.tenyear.ui.report

sealed interface ReportOrderEvent {
  data class Toast(val message: String) : ReportOrderEvent
  data object NeedRealname : ReportOrderEvent
  data object Success : ReportOrderEvent
}
