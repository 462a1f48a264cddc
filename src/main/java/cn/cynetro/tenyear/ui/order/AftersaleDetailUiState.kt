/*
 * Screen state snapshot whose defaults describe an idle screen: id 0, no detail, not loading, no
 * error.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AftersaleDetailData

data class AftersaleDetailUiState(
    val aftersaleId: Int = 0,
    val detail: AftersaleDetailData? = null,
    val loading: Boolean = false,
    val errorMessage: String? = null,
)
