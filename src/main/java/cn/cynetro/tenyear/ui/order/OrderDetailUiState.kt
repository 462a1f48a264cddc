/*
 * Holds the order detail screen state: the requested id, the loaded detail, load progress and
 * error, and the two delete dialog flags.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.OrderDetailData

data class OrderDetailUiState(
    val orderId: Int = 0,
    val detail: OrderDetailData? = null,
    val loading: Boolean = false,
    val errorMessage: String? = null,
    val showDeleteConfirm: Boolean = false,
    val deleting: Boolean = false,
)
