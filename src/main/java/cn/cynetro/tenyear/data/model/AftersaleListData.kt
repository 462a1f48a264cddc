/*
 * Models one page of after-sale list results read from JSON, with paging counts, the active tab
 * and wholesale-user details beside the items.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, so absent keys stay null; includeSubordinates is a Boolean here but an
 * Int in the export request.
 */
data class AftersaleListData(
    val page: Int? = null,
    @SerializedName("page_size")
    val pageSize: Int? = null,
    val total: Int? = null,
    val tab: String? = null,
    @SerializedName("include_subordinates")
    val includeSubordinates: Boolean? = null,
    @SerializedName("wholesale_user_id")
    val wholesaleUserId: Int? = null,
    @SerializedName("wholesale_nickname")
    val wholesaleNickname: String? = null,
    @SerializedName("wholesale_invite_code")
    val wholesaleInviteCode: String? = null,
    val items: List<AftersaleListItem>? = null
)
