/*
 * Holds the result of creating an invite, with Gson mapping snake_case JSON keys such as
 * expire_time onto camelCase properties; every field may be null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class InviteCreateData(
    val code: String? = null,
    @SerializedName("expire_time") val expireTime: String? = null,
    @SerializedName("h5_url") val h5Url: String? = null,
    @SerializedName("invite_id") val inviteId: Long? = null,
    @SerializedName("inviter_nickname") val inviterNickname: String? = null,
    @SerializedName("qrcode_url") val qrcodeUrl: String? = null
)
