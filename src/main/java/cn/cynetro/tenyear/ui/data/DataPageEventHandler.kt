/*
 * Dispatches one data page event either to a toast or to the caller-supplied navigation callback
 * that matches the clicked menu key.
 */
package cn.cynetro.tenyear.ui.data

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

// Shows toasts and routes menu clicks to the matching navigation callback.
suspend fun handleDataPageEvent(
    event: DataPageEvent,
    context: Context,
    onOpenWholesaleSummary: () -> Unit,
    onOpenProductStats: () -> Unit,
    onOpenSelfRank: () -> Unit,
    onOpenSalesTop: () -> Unit,
    onOpenTeamPerf: () -> Unit,
) {
    when (event) {
        is DataPageEvent.Toast -> AppToast.show(context, event.message)
        is DataPageEvent.MenuClick -> when (event.key) {
            DataMenuKey.WHOLESALE_SUMMARY -> onOpenWholesaleSummary()
            DataMenuKey.PRODUCT_QUERY -> onOpenProductStats()
            DataMenuKey.SELF_SALES_RANK -> onOpenSelfRank()
            DataMenuKey.SALES_RANK -> onOpenSalesTop()
            DataMenuKey.TEAM_PERFORMANCE -> onOpenTeamPerf()
        }
    }
}
