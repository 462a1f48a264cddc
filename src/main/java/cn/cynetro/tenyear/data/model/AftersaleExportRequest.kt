/*
 * Holds the optional filters for an after-sale export; @SerializedName maps the camelCase
 * properties to snake_case JSON keys, and every field defaults to null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * With a default Gson instance, null fields are left out of the JSON, so only the filters that
 * were set get sent.
 */
data class AftersaleExportRequest(
    val tab: String? = null,
    val status: Int? = null,
    @SerializedName("aftersale_no")
    val aftersaleNo: String? = null,
    @SerializedName("order_no")
    val orderNo: String? = null,
    @SerializedName("goods_name")
    val goodsName: String? = null,
    val type: Int? = null,
    @SerializedName("user_id")
    val userId: Int? = null,
    @SerializedName("invite_code")
    val inviteCode: String? = null,
    @SerializedName("include_subordinates")
    val includeSubordinates: Int? = null,
    @SerializedName("date_from")
    val dateFrom: String? = null,
    @SerializedName("date_to")
    val dateTo: String? = null,
    val ids: List<Int>? = null
)
