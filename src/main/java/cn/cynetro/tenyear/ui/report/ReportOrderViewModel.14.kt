package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.AddressItem
import cn.cynetro.tenyear.data.model.AddressParseRequest
import cn.cynetro.tenyear.data.model.AreaItem
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportOrderViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(ReportOrderUiState())
    /**
     * No replay: an event emitted while nothing is collecting is dropped, not queued.
     */
    private val _events = MutableSharedFlow<ReportOrderEvent>()

    // ─── 辅助函数 ────────────────────────────────────────────────────────────

    /** 地址识别：用文字请求识别姓名、手机号、地址及省市区，空白结果保留原值 */
    private fun parse(text: String) {
        viewModelScope.launch {
            // Every exit path below resets isParsing to false.
            _uiState.update { it.copy(isParsing = true) }
            try {
                val resp = RetrofitClient.api.addressParse(AddressParseRequest(text))
                if (resp.code == 0 && resp.data != null) {
                    val d = resp.data!!
                    // Null or blank fields keep the current form value. Only the region names
                    // change here; the region IDs are left as they were.
                    _uiState.update {
                        it.copy(
                            isParsing = false,
                            name     = d.name     ?.takeIf { s -> s.isNotBlank() } ?: it.name,
                            mobile   = d.mobile   ?.takeIf { s -> s.isNotBlank() } ?: it.mobile,
                            address  = d.address  ?.takeIf { s -> s.isNotBlank() } ?: it.address,
                            province = d.province ?.takeIf { s -> s.isNotBlank() } ?: it.province,
                            city     = d.city     ?.takeIf { s -> s.isNotBlank() } ?: it.city,
                            district = d.district ?.takeIf { s -> s.isNotBlank() } ?: it.district,
                        )
                    }
                    _events.emit(ReportOrderEvent.Toast("识别成功，请确认省市区"))
                } else {
                    _uiState.update { it.copy(isParsing = false) }
                    _events.emit(ReportOrderEvent.Toast(resp.message ?: "识别失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isParsing = false) }
                _events.emit(ReportOrderEvent.Toast(e.message ?: "识别失败"))
            }
        }
    }

    /** 将地址填入表单 */
    private fun applyAddress(addr: AddressItem) {
        _uiState.update {
            // Unlike parse, every field is overwritten. A null text becomes an empty string and
            // the IDs are copied as given.
            it.copy(
                name       = addr.name       ?: "",
                mobile     = addr.mobile     ?: "",
                province   = addr.province   ?: "",
                city       = addr.city       ?: "",
                district   = addr.district   ?: "",
                provinceId = addr.provinceId,
                cityId     = addr.cityId,
                districtId = addr.districtId,
                address    = addr.address    ?: "",
            )
        }
    }

    /** 拉取 pid 下的子区域，请求失败时返回空列表 */
    private suspend fun loadAreas(pid: Int): List<AreaItem> {
        val resp = RetrofitClient.api.areaChildren(pid)
        // A non-zero code or null data both give an empty list. Exceptions thrown by areaChildren
        // are not caught here and reach the caller.
        return if (resp.code == 0) resp.data?.items ?: emptyList() else emptyList()
    }
}
