/*
 * Passes the type into ProtocolViewModel; create ignores modelClass and returns a
 * ProtocolViewModel cast to T.
 */
package cn.cynetro.tenyear.ui.protocol

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * [ProtocolViewModel] 的工厂类，用于创建带 type 参数的 ViewModel。
 */
class ProtocolViewModelFactory(private val type: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ProtocolViewModel(type) as T
    }
}
