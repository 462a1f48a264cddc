/*
 * One banner entry; Gson reads the snake_case keys link_type and link_id into linkType and linkId.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class BannerItem(
    val id: Int? = null,
    val title: String? = null,
    val image: String? = null,
    @SerializedName("link_type") val linkType: Int? = null,
    @SerializedName("link_id") val linkId: Int? = null
)
