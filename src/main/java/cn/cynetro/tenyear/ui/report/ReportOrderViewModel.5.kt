package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportOrderViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(ReportOrderUiState())
    private val _events = MutableSharedFlow<ReportOrderEvent>()

    // Loads province, city and district lists and preselects the entries matching the current
    // selection (by id first, then by name, else the first entry).
    fun openRegionPicker() {
        viewModelScope.launch {
            _uiState.update { it.copy(regionLoading = true, showRegionPickerDialog = true) }
            try {
                val root = loadAreas(0)
                // Returning here keeps root non-empty, so root[pIndex] below cannot go out of
                // bounds.
                if (root.isEmpty()) {
                    _uiState.update { it.copy(regionLoading = false) }
                    _events.emit(ReportOrderEvent.Toast("暂无省市区数据"))
                    return@launch
                }
                val state = _uiState.value
                val pIndex = root.indexOfFirst { it.id == state.provinceId }.takeIf { it >= 0 }
                    ?: root.indexOfFirst { it.name == state.province }.takeIf { it >= 0 } ?: 0
                // A null id falls back to parent 0, the same query that loaded the province list.
                val cityParent = root[pIndex].id ?: 0
                val cities = loadAreas(cityParent)
                val cIndex = cities.indexOfFirst { it.id == state.cityId }.takeIf { it >= 0 }
                    ?: cities.indexOfFirst { it.name == state.city }.takeIf { it >= 0 } ?: 0
                val distParent = if (cities.isNotEmpty()) cities.getOrNull(cIndex)?.id ?: 0 else 0
                // With no cities there is no parent to query, so districts stay empty without a
                // load.
                val districts = if (cities.isEmpty()) emptyList() else loadAreas(distParent)
                val dIndex = districts.indexOfFirst { it.id == state.districtId }.takeIf { it >= 0 }
                    ?: districts.indexOfFirst { it.name == state.district }.takeIf { it >= 0 } ?: 0
                _uiState.update {
                    // On an empty list, size - 1 is -1 and is raised to 0, so each stored index is
                    // always at least 0.
                    it.copy(
                        regionLoading = false,
                        provinces = root,
                        cities = cities,
                        districts = districts,
                        tempProvinceIndex = pIndex,
                        tempCityIndex = cIndex.coerceAtMost((cities.size - 1).coerceAtLeast(0)),
                        tempDistrictIndex = dIndex.coerceAtMost((districts.size - 1).coerceAtLeast(0))
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(regionLoading = false) }
                _events.emit(ReportOrderEvent.Toast(e.message ?: "加载省市区失败"))
            }
        }
    }

    fun dismissRegionPicker() {
        _uiState.update { it.copy(showRegionPickerDialog = false) }
    }

    fun onTempProvinceSelected(index: Int) {
        viewModelScope.launch {
            val provinces = _uiState.value.provinces
            // A stale index from the picker is ignored rather than throwing.
            if (index !in provinces.indices) return@launch
            val cities = loadAreas(provinces[index].id ?: 0)
            val districts = if (cities.isEmpty()) emptyList() else loadAreas(cities.first().id ?: 0)
            // Both child lists are replaced, so their indexes reset to the first entry.
            _uiState.update { it.copy(tempProvinceIndex = index, cities = cities, districts = districts, tempCityIndex = 0, tempDistrictIndex = 0) }
        }
    }

}
