package cn.cynetro.tenyear.ui.data

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

/**
 * Handles one-shot product-stats events by routing user-facing messages into
 * AppToast.
 */
internal class ProductStatsRouteToast(
    private val context: Context
) {
    /**
     * Only Toast events are handled here; their message goes to AppToast unchanged.
     */
    suspend fun handle(event: ProductStatsEvent) {
        when (event) {
            is ProductStatsEvent.Toast -> AppToast.show(context, event.message)
        }
    }
}
