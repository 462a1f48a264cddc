/*
 * Builds OrderDetailViewModel with the application and the optional order id and number, which a
 * no-argument factory cannot supply.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OrderDetailViewModelFactory(
    private val application: Application,
    private val orderId: Int?,
    private val orderNo: String?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class throws, so this factory creates only this view model.
        if (modelClass.isAssignableFrom(OrderDetailViewModel::class.java)) {
            return OrderDetailViewModel(application, orderId, orderNo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
