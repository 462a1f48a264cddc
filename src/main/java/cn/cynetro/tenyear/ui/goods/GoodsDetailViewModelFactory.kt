/*
 * Passes the application and goods id into GoodsDetailViewModel's constructor when a view model
 * provider asks for that class; an unrelated class makes create throw.
 */
package cn.cynetro.tenyear.ui.goods

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GoodsDetailViewModelFactory(
    private val application: Application,
    private val goodsId: Int,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts GoodsDetailViewModel itself or any of its supertypes.
        if (modelClass.isAssignableFrom(GoodsDetailViewModel::class.java)) {
            return GoodsDetailViewModel(application, goodsId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
