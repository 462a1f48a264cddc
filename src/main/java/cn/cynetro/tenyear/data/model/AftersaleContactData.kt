/*
 * Holds an optional return contact name and mobile number, read from snake_case JSON keys.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/** 退货联系人信息 */
data class AftersaleContactData(
    @SerializedName("contact_name") val contactName: String? = null,
    @SerializedName("contact_mobile") val contactMobile: String? = null,
) {
    /**
     * True if either field has non-blank text; it is false only when both are null, empty or
     * whitespace-only.
     */
    fun hasContact(): Boolean =
        !contactName.isNullOrBlank() || !contactMobile.isNullOrBlank()
}
