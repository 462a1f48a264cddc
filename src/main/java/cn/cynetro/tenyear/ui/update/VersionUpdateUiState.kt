/*
 * Holds the check-in-progress flag, dialog visibility and fetched version data.
 */
package cn.cynetro.tenyear.ui.update

import cn.cynetro.tenyear.data.model.VersionCheckData

data class VersionUpdateUiState(
    val checking: Boolean = false,
    val showDialog: Boolean = false,
    val versionInfo: VersionCheckData? = null,
)
