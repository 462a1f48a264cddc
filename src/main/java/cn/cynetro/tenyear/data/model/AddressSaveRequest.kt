package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 新建/更新地址请求体。
 */
data class AddressSaveRequest(
    val id: Int? = null,
    val name: String,
    val mobile: String,
    val province: String,
    val city: String,
    val district: String? = null,
    @SerializedName("province_id") val provinceId: Int? = null,
    @SerializedName("city_id") val cityId: Int? = null,
    @SerializedName("district_id") val districtId: Int? = null,
    val address: String,
    @SerializedName("is_default") val isDefault: Int = 0,
)
