/*
 * Returns a WholesaleMemberListViewModel built from the stored application and list type, whatever
 * modelClass is asked for, cast unchecked to T.
 */
package cn.cynetro.tenyear.ui.mine

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WholesaleMemberListViewModelFactory(
    private val application: Application,
    private val listType: WholesaleMemberListType,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return WholesaleMemberListViewModel(application, listType) as T
    }
}
