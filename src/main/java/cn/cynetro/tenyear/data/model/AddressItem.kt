/*
 * Models a shipping address read via Gson, with nullable fields and snake_case keys for IDs and
 * the default flag, and formats it for display as a space-joined region followed by the street
 * detail.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 收货地址。
 */
data class AddressItem(
    val id: Int? = null,
    val name: String? = null,
    val mobile: String? = null,
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
    @SerializedName("province_id") val provinceId: Int? = null,
    @SerializedName("city_id") val cityId: Int? = null,
    @SerializedName("district_id") val districtId: Int? = null,
    val address: String? = null,
    @SerializedName("is_default") val isDefault: Int? = null,
) {
    /**
     * Null or blank parts are skipped, so province "A", null city and district "C" give "A C".
     */
    fun fullRegion(): String =
        listOf(province, city, district).filter { !it.isNullOrBlank() }.joinToString(" ")

    fun fullAddressText(): String {
        val region = fullRegion()
        val detail = address.orEmpty()
        // Returning either part alone avoids a stray separating space.
        if (region.isBlank()) return detail
        if (detail.isBlank()) return region
        return "$region $detail"
    }
}
