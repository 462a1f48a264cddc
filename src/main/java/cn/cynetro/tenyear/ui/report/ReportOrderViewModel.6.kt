package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportOrderViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(ReportOrderUiState())
    fun onTempCitySelected(index: Int) {
        viewModelScope.launch {
            val cities = _uiState.value.cities
            // An out-of-range index is ignored and leaves the state unchanged.
            if (index !in cities.indices) return@launch

            // A city without an id loads areas for id 0.
            val cityId = cities[index].id ?: 0
            val districts = loadAreas(cityId)

            // Reset the district index because the district list was just replaced, so the old
            // index may be past its end.
            _uiState.update {
                it.copy(
                    tempCityIndex = index,
                    districts = districts,
                    tempDistrictIndex = 0
                )
            }
        }
    }

    fun onTempDistrictSelected(index: Int) {
        _uiState.update { it.copy(tempDistrictIndex = index) }
    }

    // Applies the temporary picker selection as the chosen region and closes the picker
    fun confirmRegion() {
        val s = _uiState.value

        // getOrNull turns an out-of-range index into an empty name and a null id instead of
        // throwing.
        val province = s.provinces.getOrNull(s.tempProvinceIndex)
        val city = s.cities.getOrNull(s.tempCityIndex)
        val district = s.districts.getOrNull(s.tempDistrictIndex)

        _uiState.update {
            it.copy(
                provinceName = province?.name.orEmpty(),
                cityName = city?.name.orEmpty(),
                districtName = district?.name.orEmpty(),

                provinceId = province?.id,
                cityId = city?.id,
                districtId = district?.id,

                showRegionPicker = false
            )
        }
    }
}
