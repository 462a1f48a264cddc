/*
 * Immutable contact screen state; it starts idle, with no contact and no error.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AftersaleContactData

data class AftersaleContactUiState(
    val loading: Boolean = false,
    val contact: AftersaleContactData? = null,
    val errorMessage: String? = null,
)
