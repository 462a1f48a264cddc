package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 退款确认响应 data
 */
data class RefundConfirmData(
    val id: Int? = null,
    val status: Int? = null,
    @SerializedName("status_text") val statusText: String? = null
)
