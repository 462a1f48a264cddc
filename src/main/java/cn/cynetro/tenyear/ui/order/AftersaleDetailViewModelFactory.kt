/*
 * Builds AftersaleDetailViewModel with the Application and the id and number pair, so
 * ViewModelProvider can pass constructor arguments.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AftersaleDetailViewModelFactory(
    private val application: Application,
    private val aftersaleId: Int?,
    private val aftersaleNo: String?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only this class or one of its supertypes passes. Any other class throws.
        if (modelClass.isAssignableFrom(AftersaleDetailViewModel::class.java)) {
            return AftersaleDetailViewModel(application, aftersaleId, aftersaleNo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
