/*
 * Holds the result of an app update check as Gson maps it from snake_case JSON keys.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class VersionCheckData(
    val content: String? = null,
    @SerializedName("download_url")
    val downloadUrl: String? = null,
    @SerializedName("force_update")
    val forceUpdate: Int? = 0,
    @SerializedName("has_update")
    val hasUpdate: Boolean? = false,
    val platform: String? = null,
    val title: String? = null,
    @SerializedName("version_code")
    val versionCode: Int? = null,
    @SerializedName("version_name")
    val versionName: String? = null
) {
    /**
     * The flag is an integer, and only the value 1 counts: 0, 2 or a null forceUpdate all give
     * false.
     */
    val isForceUpdate: Boolean get() = forceUpdate == 1
}
