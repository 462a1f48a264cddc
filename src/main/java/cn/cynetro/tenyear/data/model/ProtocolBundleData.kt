/*
 * Holds several agreement texts from one response, each nullable and read from a snake_case key.
 * Three of those keys equal the ProtocolType constants, but about_us has no constant.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class ProtocolBundleData(
    @SerializedName("user_agreement")
    val userAgreement: String? = null,
    @SerializedName("privacy_policy")
    val privacyPolicy: String? = null,
    @SerializedName("about_us")
    val aboutUs: String? = null,
    @SerializedName("deregister_agreement")
    val deregisterAgreement: String? = null
)
