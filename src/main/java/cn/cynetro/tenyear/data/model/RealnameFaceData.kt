/*
 * Face check result read from JSON. Gson maps errormsg, usernick, score and faceliveness onto
 * these fields. resultcode is the only field that is not nullable.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class RealnameFaceData(
    val resultcode: Int,
    val result: Int?,
    @SerializedName("errormsg") val errorMsg: String?,
    val logid: Long?,
    @SerializedName("usernick") val userNick: String?,
    @SerializedName("score") val score: Double?,
    @SerializedName("faceliveness") val faceLiveness: Double?
)
