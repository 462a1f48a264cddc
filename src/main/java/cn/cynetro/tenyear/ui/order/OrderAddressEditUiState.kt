package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AreaItem

/** 订单地址编辑 */
data class OrderAddressEditUiState(
    val loading: Boolean = false,
    val saving: Boolean = false,
    val parsing: Boolean = false,
    val orderId: Int? = null,
    val orderNo: String? = null,
    /** 粘贴地址文本 */
    val pasteText: String = "",
    /** 收货人 */
    val name: String = "",
    /** 手机号 */
    val mobile: String = "",
    /** 省份 */
    val province: String = "",
    /** 城市 */
    val city: String = "",
    /** 区县 */
    val district: String = "",
    val provinceId: Int? = null,
    val cityId: Int? = null,
    val districtId: Int? = null,
    /** 详细地址 */
    val address: String = "",
    val showRegionPicker: Boolean = false,
    val provinces: List<AreaItem> = emptyList(),
    val cities: List<AreaItem> = emptyList(),
    val districts: List<AreaItem> = emptyList(),
    val tempProvinceIndex: Int = 0,
    val tempCityIndex: Int = 0,
    val tempDistrictIndex: Int = 0,
    val regionLoading: Boolean = false,
)
