/*
 * Request body for a face-based real-name check.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson writes idcardNumber and faceImage under snake_case JSON keys.
 */
data class RealnameFaceRequest(
    val name: String,
    @SerializedName("idcard_number") val idcardNumber: String,
    @SerializedName("face_image") val faceImage: String
)
