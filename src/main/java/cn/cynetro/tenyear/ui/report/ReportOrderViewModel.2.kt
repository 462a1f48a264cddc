package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.AddressItem
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * This file holds one part of the report order view model. This part covers the
 * keyword search for receivers, the address book loading and the dialog and
 * wholesale switch state changes. The members it uses from other parts are:
 *
 * private fun applyAddress(item: AddressItem)
 */
class ReportOrderViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(ReportOrderUiState())
    /**
     * With no replay or buffer, events emitted while nothing is collecting are dropped.
     */
    private val _events = MutableSharedFlow<ReportOrderEvent>()

    fun searchReceiver() {
        val keyword = _uiState.value.name.trim()
        // A blank keyword, including one made only of spaces, never reaches the network and never
        // sets searching.
        if (keyword.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请输入关键字")) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(searching = true) }
            try {
                val response = RetrofitClient.api.addressSearch(keyword)
                if (response.code != 0) {
                    _events.emit(ReportOrderEvent.Toast(response.message ?: "搜索失败"))
                    return@launch
                }
                val items = response.data?.items.orEmpty()
                if (items.isEmpty()) {
                    _events.emit(ReportOrderEvent.Toast("未找到匹配地址"))
                    return@launch
                }
                // Only the first match is applied. Any further results are ignored.
                applyAddress(items.first())
                _events.emit(ReportOrderEvent.Toast("已填充地址"))
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            } finally {
                // The finally block also runs on the early return@launch paths and after a caught
                // exception, so the searching flag is always cleared once the request ends.
                _uiState.update { it.copy(searching = false) }
            }
        }
    }

    fun openAddressBook() {
        viewModelScope.launch {
            try {
                val response = RetrofitClient.api.addressList()
                if (response.code != 0) {
                    _events.emit(ReportOrderEvent.Toast(response.message ?: "加载地址簿失败"))
                    return@launch
                }
                // The book opens only when the code is 0. Null data opens it with an empty list.
                _uiState.update {
                    it.copy(
                        addressBookVisible = true,
                        addressBookItems = response.data?.items.orEmpty(),
                    )
                }
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun dismissAddressBook() = _uiState.update {
        it.copy(addressBookVisible = false)
    }

    fun selectAddress(item: AddressItem) {
        applyAddress(item)
        _uiState.update { it.copy(addressBookVisible = false) }
    }

    fun openSwitchWholesale() = _uiState.update {
        it.copy(switchWholesaleVisible = true)
    }

    fun dismissSwitchWholesale() = _uiState.update {
        it.copy(switchWholesaleVisible = false)
    }

}
