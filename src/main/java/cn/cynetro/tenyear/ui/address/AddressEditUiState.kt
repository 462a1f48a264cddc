/*
 * Holds the whole address edit screen as one immutable value: busy flags, form fields, pasted
 * text, and the region picker's three area lists with their pending selection indices.
 */
package cn.cynetro.tenyear.ui.address

import cn.cynetro.tenyear.data.model.AreaItem

/**
 * The defaults describe an empty new address: no id, null region ids, isDefault 0, and a hidden
 * picker with every index at 0.
 */
data class AddressEditUiState(
    val loading: Boolean = false,
    val saving: Boolean = false,
    val parsing: Boolean = false,
    val isEdit: Boolean = false,
    val addressId: Int? = null,
    val pasteText: String = "",
    val name: String = "",
    val mobile: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val provinceId: Int? = null,
    val cityId: Int? = null,
    val districtId: Int? = null,
    val address: String = "",
    val isDefault: Int = 0,
    val showRegionPicker: Boolean = false,
    val provinces: List<AreaItem> = emptyList(),
    val cities: List<AreaItem> = emptyList(),
    val districts: List<AreaItem> = emptyList(),
    val tempProvinceIndex: Int = 0,
    val tempCityIndex: Int = 0,
    val tempDistrictIndex: Int = 0,
    val regionLoading: Boolean = false
)
