/*
 * Maps the JSON keys aftersale_id, aftersale_no and status_text onto nullable fields that stay
 * null when a key is missing.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderAftersaleSummary(
    @SerializedName("aftersale_id") val aftersaleId: Int? = null,
    @SerializedName("aftersale_no") val aftersaleNo: String? = null,
    @SerializedName("status_text") val statusText: String? = null
)
