/*
 * Holds the address list screen's state and runs list loading, keyword search and deletion against
 * the remote API. Each operation launches in viewModelScope and writes into one StateFlow, while
 * one-off toast messages go through a separate SharedFlow. The list loads when the model is
 * created, search and refresh reload with the current keyword, and a successful delete triggers a
 * reload without the loading flag.
 */
package cn.cynetro.tenyear.ui.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AddressListViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(AddressListUiState())
    val uiState: StateFlow<AddressListUiState> = _uiState.asStateFlow()
    /**
     * With no replay or buffer, a toast emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<AddressListEvent>()
    val events: SharedFlow<AddressListEvent> = _events.asSharedFlow()

    init {
        load(showLoading = true)
    }

    fun onKeywordChange(value: String) {
        _uiState.update { it.copy(keyword = value) }
    }

    fun search() {
        load(showLoading = true)
    }

    fun refresh() {
        load(showLoading = false, refreshing = true)
    }

    fun delete(id: Int) {
        viewModelScope.launch {
            // The row being deleted is marked so the screen can show progress on it.
            _uiState.update { it.copy(deletingId = id) }
            try {
                val resp = RetrofitClient.api.addressDel(id)
                if (resp.code != 0) {
                    _events.emit(AddressListEvent.Toast(resp.message ?: "删除失败"))
                    // Returning here still runs the finally block, so the marker is cleared.
                    return@launch
                }
                _events.emit(AddressListEvent.Toast("删除成功"))
                // load starts its own coroutine, so the marker may clear before the reload
                // finishes.
                load(showLoading = false)
            } catch (e: Exception) {
                _events.emit(AddressListEvent.Toast(e.message ?: "删除失败"))
            } finally {
                // Always clear the in-progress marker, whatever the outcome
                _uiState.update { current -> current.copy(deletingId = null) }
            }
        }
    }

    private fun load(showLoading: Boolean, refreshing: Boolean = false) {
        viewModelScope.launch {
            _uiState.update {
                // For example, search gives loading true and refreshing false, refresh gives
                // loading false and refreshing true, and the reload after a delete leaves both
                // false.
                it.copy(
                    loading = showLoading && !refreshing,
                    refreshing = refreshing,
                    error = null
                )
            }
            try {
                // The keyword is trimmed, so a whitespace-only keyword fetches the full list
                // rather than searching.
                val keyword = _uiState.value.keyword.trim()
                val resp = if (keyword.isBlank()) {
                    RetrofitClient.api.addressList()
                } else {
                    RetrofitClient.api.addressSearch(keyword)
                }
                if (resp.code == 0) {
                    // Missing data is shown as an empty list, not an error.
                    val items = resp.data?.items ?: emptyList()
                    _uiState.update {
                        it.copy(
                            loading = false,
                            refreshing = false,
                            items = items,
                            error = null
                        )
                    }
                } else {
                    // Current items stay on screen; only the error message is set.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            refreshing = false,
                            error = resp.message ?: "加载失败"
                        )
                    }
                }
            } catch (throwable: Exception) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        refreshing = false,
                        error = throwable.message ?: "网络异常"
                    )
                }
            }
        }
    }
}
