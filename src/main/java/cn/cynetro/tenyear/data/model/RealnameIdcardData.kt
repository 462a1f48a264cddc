/*
 * Holds an ID card check result: a numeric code and a nullable message.
 */
package cn.cynetro.tenyear.data.model

data class RealnameIdcardData(
    val code: Int,
    val message: String?
)
