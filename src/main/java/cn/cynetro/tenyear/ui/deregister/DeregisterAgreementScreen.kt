/*
 * Shows an account-deregistration agreement page in Compose. A route composable reads UI state and
 * one-off events from a view model and passes the state, plus callbacks, to a stateless screen.
 * The screen has a top bar, a banner shown only while a request is pending, and a body that shows
 * a spinner, an error with retry, or the agreement HTML in a WebView. A bottom button takes its
 * label and enabled state from the submitting, pending and readFinished flags, and a confirm
 * dialog opens when showFinalConfirm is set. The HTML body is wrapped in a fixed document template
 * and reloaded only when that wrapped text changes.
 */
package cn.cynetro.tenyear.ui.deregister

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest

internal val BrandRed = Color(0xFFF43636)
internal val TitleText = Color(0xFF1A1A1A)
private val SubText = Color(0xFF888888)
private val PageBg = Color.White
private val BottomBarBg = Color(0xFFF8F8F8)

@Composable
fun DeregisterAgreementRoute(
    onBack: () -> Unit,
    viewModel: DeregisterAgreementViewModel = viewModel(),
) {
    // With its default settings, collectAsStateWithLifecycle collects only while the lifecycle is
    // at least STARTED, so the screen does not take state updates while it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, this effect starts once when the route enters composition and is cancelled
    // when it leaves, so the context and onBack captured here are those from the first
    // composition. With collectLatest, a new event cancels a handler that has not finished yet.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            handleDeregisterAgreementEvent(event, context, onBack)
        }
    }

    // These method references are bound to the current viewModel instance, so the screen calls
    // straight into it without knowing its type.
    DeregisterAgreementScreen(
        state = state,
        onBack = onBack,
        onRetry = viewModel::loadPage,
        onPrimaryClick = viewModel::onPrimaryButtonClick,
        onDismissConfirm = viewModel::dismissFinalConfirm,
        onConfirmDeregister = viewModel::confirmDeregister,
    )
}

@Composable
fun DeregisterAgreementScreen(
    state: DeregisterAgreementUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onPrimaryClick: () -> Unit,
    onDismissConfirm: () -> Unit,
    onConfirmDeregister: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBg)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 4.dp),
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier.align(Alignment.CenterStart),
            ) {
                Icon(
                    painter = rememberVectorPainter(image = Icons.Filled.ArrowBack),
                    contentDescription = "返回",
                    tint = TitleText,
                )
            }
            // A null or blank title falls back to the default text. For example, "  " becomes null
            // through ifBlank, and the elvis operator then picks the default. The 48dp side
            // padding keeps the centred title clear of the back button on the left and balances it
            // on the right.
            Text(
                text = state.title?.ifBlank { null } ?: "账号注销协议",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 48.dp),
                color = TitleText,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            Column(modifier = Modifier.fillMaxSize()) {
                if (state.pending) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFFFF7ED))
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                    ) {
                        Text(
                            text = "注销申请处理中",
                            color = Color(0xFFB45309),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // Example: cooldownDays 15 and remainDays 3 give "15 天冷静期内可撤销；约 3 天后生效".
                        // If remainDays is 0 or negative, the text ends with "即将生效" instead.
                        // effectiveAt adds a second line only when it is non-blank.
                        val effectLine = buildString {
                            append("${state.cooldownDays} 天冷静期内可撤销；")
                            if (state.remainDays > 0) {
                                append("约 ${state.remainDays} 天后生效")
                            } else {
                                append("即将生效")
                            }
                            state.effectiveAt?.takeIf { it.isNotBlank() }?.let {
                                append("\n生效时间：$it")
                            }
                        }
                        Text(
                            text = effectLine,
                            color = SubText,
                            fontSize = 13.sp,
                            lineHeight = 20.sp,
                        )
                    }
                }
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    // Branch order matters. The spinner and the error show only while there is no
                    // HTML yet, so a reload or an error that happens after content has arrived
                    // leaves the old document on screen. When the flags are not loading, there is
                    // no error and there is no HTML, the else branch shows a WebView with an empty
                    // body.
                    when {
                        state.loading && state.html.isNullOrBlank() -> {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(
                                    Modifier.size(28.dp),
                                    color = BrandRed,
                                )
                            }
                        }
                        !state.errorMessage.isNullOrBlank() && state.html.isNullOrBlank() -> {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center,
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        text = state.errorMessage ?: "",
                                        color = SubText,
                                        fontSize = 14.sp,
                                    )
                                    TextButton(onClick = onRetry) { Text("重试") }
                                }
                            }
                        }
                        else -> {
                            DeregisterProtocolHtmlView(
                                html = state.html ?: "",
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(BottomBarBg)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // Priority is submitting, then pending, then reading. For example, pending with
            // readFinished false shows the revoke label, because the countdown only gates a new
            // application.
            val buttonText = when {
                state.submitting -> "提交中…"
                state.pending -> "撤销注销申请"
                !state.readFinished -> "请阅读协议（${state.countdownSeconds}s）"
                else -> "我已阅读并同意，申请注销"
            }
            // This follows the same priority as the label, so the button is disabled only while
            // submitting, or when nothing is pending and reading is not finished.
            val enabled = when {
                state.submitting -> false
                state.pending -> true
                state.readFinished -> true
                else -> false
            }
            Button(
                onClick = onPrimaryClick,
                enabled = enabled,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (state.pending) Color(0xFF64748B) else BrandRed,
                    contentColor = Color.White,
                    disabledContainerColor = Color(0xFFE8E8E8),
                    disabledContentColor = SubText,
                ),
            ) {
                Text(
                    text = buttonText,
                    color = if ((!state.pending && !state.readFinished) || state.submitting) {
                        Color.Unspecified
                    } else {
                        Color.White
                    },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }

    // The dialog is declared outside the page Column, so it overlays the whole screen. While a
    // submit is running, back presses and taps outside are ignored and both buttons are disabled,
    // so the dialog cannot be closed mid-request.
    if (state.showFinalConfirm) {
        AlertDialog(
            onDismissRequest = {
                if (!state.submitting) onDismissConfirm()
            },
            title = DeregisterAgreementScreenSingletons.confirmText,
            text = {
                Text(
                    text = "提交后进入 ${state.cooldownDays} 天冷静期，期间账号可正常使用且可随时撤销；冷静期结束后账号将自动注销且不可恢复。",
                    color = SubText,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = onConfirmDeregister,
                    enabled = !state.submitting,
                ) {
                    Text(
                        if (state.submitting) "提交中…" else "确认申请",
                        color = BrandRed,
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = onDismissConfirm,
                    enabled = !state.submitting,
                ) { Text("取消") }
            },
        )
    }
}

@Composable
private fun DeregisterProtocolHtmlView(
    html: String,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Remembered per body, so each recomposition with the same body yields the same string for the
    // tag comparison below.
    val wrappedHtml = rememberWrappedHtml(html)
    // The factory runs once for each WebView that is created. After that, update runs on each
    // recomposition with the current wrappedHtml.
    AndroidView(
        modifier = modifier,
        factory = {
            WebView(context).apply {
                // Setting a plain WebViewClient keeps link navigation inside this WebView instead
                // of handing the URL to another app.
                webViewClient = WebViewClient()
                // JavaScript and DOM storage are turned on so that scripted agreement content can
                // run.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                setBackgroundColor(android.graphics.Color.WHITE)
                // The tag starts with a value no wrapped document can equal, because every wrapped
                // document contains the template markup. So the first update always loads.
                tag = ""
            }
        },
        update = { webView ->
            // Reload only when the wrapped document actually changed
            if (webView.tag != wrappedHtml) {
                webView.tag = wrappedHtml
                // loadDataWithBaseURL takes the markup as-is, without the percent or base64
                // encoding that loadData needs. Passing null for the base and history URLs means
                // there is no page origin to resolve relative links against.
                webView.loadDataWithBaseURL(null, wrappedHtml, "text/html", "utf-8", null)
            }
        },
    )
}

@Composable
private fun rememberWrappedHtml(body: String): String {
    // Keyed on body, the template string is rebuilt only when the body text changes. The body is
    // inserted raw, so any markup in it renders as HTML. The viewport meta fixes the scale, and
    // the img rule shrinks wide images to the page width.
    return remember(body) {
        """
        <!DOCTYPE html>
        <html>
        <head>
          <meta charset="utf-8"/>
          <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0"/>
          <style>
            body {
              margin: 0;
              padding: 16px;
              font-size: 15px;
              line-height: 1.7;
              color: #333;
              word-wrap: break-word;
            }
            img { max-width: 100%; height: auto; }
          </style>
        </head>
        <body>$body</body>
        </html>
        """.trimIndent()
    }
}
