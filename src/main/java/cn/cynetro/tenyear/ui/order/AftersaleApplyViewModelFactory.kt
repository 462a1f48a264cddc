/*
 * Builds AftersaleApplyViewModel with the application and an order id, which the default provider
 * cannot pass; isAssignableFrom guards the unchecked cast, and any other requested class throws
 * IllegalArgumentException.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AftersaleApplyViewModelFactory(
    private val application: Application,
    private val orderId: Int
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AftersaleApplyViewModel::class.java)) {
            return AftersaleApplyViewModel(application, orderId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
