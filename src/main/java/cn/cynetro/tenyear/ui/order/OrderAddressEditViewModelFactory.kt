/*
 * Supplies OrderAddressEditViewModel with constructor arguments that the default view model
 * factory cannot provide: the application, an optional order id and number, and initial recipient
 * and address values, which are held here until the provider calls create.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OrderAddressEditViewModelFactory(
    private val application: Application,
    private val orderId: Int?,
    private val orderNo: String?,
    private val initName: String,
    private val initMobile: String,
    private val initProvince: String,
    private val initCity: String,
    private val initDistrict: String,
    private val initAddress: String,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, and the unchecked cast lets this single view model type
        // satisfy the generic return type.
        @Suppress("UNCHECKED_CAST")
        return OrderAddressEditViewModel(
            application,
            orderId,
            orderNo,
            initName,
            initMobile,
            initProvince,
            initCity,
            initDistrict,
            initAddress,
        ) as T
    }
}
