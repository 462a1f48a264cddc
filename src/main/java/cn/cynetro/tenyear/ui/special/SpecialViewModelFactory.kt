/*
 * Supplies the application and special id to SpecialViewModel's constructor when a
 * ViewModelProvider requests it.
 */
package cn.cynetro.tenyear.ui.special

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SpecialViewModelFactory(
    private val application: Application,
    private val specialId: Int,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype such as ViewModel itself, and any
        // other class throws.
        if (modelClass.isAssignableFrom(SpecialViewModel::class.java)) {
            return SpecialViewModel(application, specialId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
