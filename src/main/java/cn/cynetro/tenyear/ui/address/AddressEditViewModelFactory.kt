/*
 * Supplies the application and an optional address id to AddressEditViewModel, which the
 * provider's default construction cannot pass.
 */
package cn.cynetro.tenyear.ui.address

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AddressEditViewModelFactory(
    private val application: Application,
    private val editId: Int?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the cast holds only when AddressEditViewModel is requested.
        return AddressEditViewModel(application, editId) as T
    }
}
