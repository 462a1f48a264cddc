/*
 * Shows an update prompt from VersionCheckViewModel state: the host collects uiState with
 * lifecycle awareness and draws the dialog only while showDialog is set and versionInfo exists.
 * The dialog builds its title and body from VersionCheckData, with fixed fallback text for null or
 * blank fields. Confirm opens downloadUrl with an ACTION_VIEW intent, and every dismissal goes
 * through the view model's dismissDialog. A forced update drops the later button and back or
 * outside dismissal, and keeps the dialog open after confirm.
 */
package cn.cynetro.tenyear.ui.update

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.VersionCheckData
import cn.cynetro.tenyear.util.AppToast

@Composable
fun VersionUpdateHost(viewModel: VersionCheckViewModel = viewModel()) {
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    val info = ui.versionInfo
    // versionInfo is copied into a local because the smart cast to non-null works on the local but
    // not on a property read through the delegated ui value.
    if (ui.showDialog && info != null) {
        VersionUpdateDialog(data = info, onDismiss = viewModel::dismissDialog)
    }
}

@Composable
private fun VersionUpdateDialog(data: VersionCheckData, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val forced = data.isForceUpdate
    val title = data.title?.takeIf { it.isNotBlank() } ?: "发现新版本"
    val body = buildString {
        // Example: versionName "2.1" gives a version line ending in "v2.1", then a blank line,
        // then the content; a null or blank name leaves the line out.
        if (!data.versionName.isNullOrBlank()) append("最新版本：v${data.versionName}\n\n")
        append(data.content?.takeIf { it.isNotBlank() } ?: "检测到新版本，请更新后继续使用。")
    }

    // Keyed on every captured value, so the lambda is rebuilt when the data, context, callback or
    // forced flag changes.
    val onConfirm = remember(data, context, onDismiss, forced) {
        {
            val url = data.downloadUrl?.trim() ?: ""
            if (url.isBlank()) {
                AppToast.show(context, "下载地址无效")
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // NEW_TASK lets startActivity succeed even when the context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    // When the update is forced, the dialog stays up after the link opens, so
                    // returning to the app shows it again.
                    if (!forced) onDismiss()
                } catch (_: Exception) {
                    // Any failure from startActivity, such as no app able to handle the URI,
                    // becomes a toast instead of a crash.
                    AppToast.show(context, "无法打开下载链接")
                }
            }
        }
    }

    // A forced update cannot be dismissed from outside the buttons.
    val onDismissClick = remember(forced, onDismiss) {
        {
            if (!forced) onDismiss()
        }
    }

    AlertDialog(
        onDismissRequest = onDismissClick,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(if (forced) "立即更新" else "立即下载")
            }
        },
        dismissButton = if (forced) {
            null
        } else {
            {
                // This button exists only when the update is not forced, so it calls onDismiss
                // without a check.
                TextButton(onClick = onDismiss) {
                    Text("稍后")
                }
            }
        },
        title = {
            Text(text = title, fontSize = 18.sp, fontWeight = FontWeight.Medium)
        },
        text = {
            Text(
                text = body,
                color = Color(0xFF444444),
                fontSize = 14.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
            )
        },
        properties = DialogProperties(
            dismissOnBackPress = !forced,
            dismissOnClickOutside = !forced,
        ),
    )
}
