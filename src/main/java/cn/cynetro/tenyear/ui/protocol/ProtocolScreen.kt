package cn.cynetro.tenyear.ui.protocol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

internal val TitleText = Color(0xFF333333)
internal val BrandRed = Color(0xFFF43636)

/** 协议详情页：type 为 user_agreement / privacy_policy */
@Composable
fun ProtocolRoute(type: String, onBack: () -> Unit) {
    val viewModel: ProtocolViewModel = viewModel(key = "protocol_$type", factory = ProtocolViewModelFactory(type))
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(ui.title, color = TitleText) },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            val html = ui.html
            when {
                html != null -> Text(
                    AnnotatedString.fromHtml(html),
                    color = TitleText,
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                )
                ui.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = BrandRed)
                else -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(ui.errorMessage ?: "加载失败", color = TitleText)
                    TextButton(onClick = viewModel::load, content = retryText)
                }
            }
        }
    }
}

/** 首次启动的隐私协议同意框：同意后才能继续使用，不同意退出 */
@Composable
fun PrivacyConsentDialog(
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onUserAgreement: () -> Unit,
    onPrivacyPolicy: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        title = { Text("用户协议与隐私协议", color = TitleText) },
        text = {
            Column {
                Text("请您在使用前仔细阅读并同意以下协议，我们将依法保护您的个人信息。", color = TitleText)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onUserAgreement) { Text("《用户协议》", color = BrandRed) }
                    TextButton(onClick = onPrivacyPolicy) { Text("《隐私协议》", color = BrandRed) }
                }
            }
        },
        confirmButton = { TextButton(onClick = onAccept) { Text("同意", color = BrandRed) } },
        dismissButton = { TextButton(onClick = onDecline) { Text("不同意", color = TitleText) } },
    )
}
