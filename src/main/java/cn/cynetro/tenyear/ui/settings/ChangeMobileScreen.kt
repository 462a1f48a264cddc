/*
 * Renders the two-step flow for changing the account's mobile number. The route collects UI state
 * and one-shot events from ChangeMobileViewModel, then hands the state and view-model method
 * references to a stateless screen. The screen chooses its form from state.step. The verification
 * step shows the masked current number and an SMS code row; the binding step shows a new-number
 * field and a code row. Input edits and button taps leave only through callbacks, and the screen
 * keeps no state of its own. Private composables draw the code row with its countdown send button,
 * the underlined input and the loading-aware primary button.
 */
package cn.cynetro.tenyear.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest

/**
 * Colours used by the composables below; HintGray is internal, so other code in the same module
 * can reuse it.
 */
private val PageBg = Color(0xFFF5F5F5)
private val AccentRed = Color(0xFFF43636)
internal val HintGray = Color(0xFFBDBDBD)
private val LineGray = Color(0xFFE8E8E8)

/**
 * Stateful entry point that wires the view model to ChangeMobileScreen and passes each event,
 * along with onSuccess, to handleChangeMobileEvent. The default viewModel() argument gets the
 * instance from the current ViewModelStoreOwner, so a caller can pass its own instead.
 */
@Composable
fun ChangeMobileRoute(
    onBack: () -> Unit,
    onSuccess: () -> Unit,
    viewModel: ChangeMobileViewModel = viewModel(),
) {
    // Collects uiState only while the lifecycle is at least STARTED, and each new value recomposes
    // the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, so collection starts once when the route enters composition and is cancelled
    // when it leaves. It is not restarted when context or onSuccess change between recompositions.
    // collectLatest cancels an unfinished handler if a newer event arrives.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            handleChangeMobileEvent(event, context, onSuccess)
        }
    }

    // Method references keep the screen free of the view-model type, so it can also be driven by a
    // hand-built state.
    ChangeMobileScreen(
        state = uiState,
        onBack = onBack,
        onOldSmsCodeChange = viewModel::onOldSmsCodeChange,
        onSendOldSms = viewModel::sendOldSms,
        onVerifyOld = viewModel::verifyOldMobile,
        onNewMobileChange = viewModel::onNewMobileChange,
        onNewSmsCodeChange = viewModel::onNewSmsCodeChange,
        onSendNewSms = viewModel::sendNewSms,
        onSubmitNew = viewModel::submitNewMobile,
    )
}

/**
 * Everything drawn comes from state. The text fields display state values rather than holding
 * their own, so typed text appears only after the caller feeds it back through the change
 * callbacks.
 */
@Composable
fun ChangeMobileScreen(
    state: ChangeMobileUiState,
    onBack: () -> Unit,
    onOldSmsCodeChange: (String) -> Unit,
    onSendOldSms: () -> Unit,
    onVerifyOld: () -> Unit,
    onNewMobileChange: (String) -> Unit,
    onNewSmsCodeChange: (String) -> Unit,
    onSendNewSms: () -> Unit,
    onSubmitNew: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBg)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Fixed-height top bar. The back button and title are aligned inside one Box, so the title
        // stays centred whatever the button's width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(Color.White),
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier.align(Alignment.CenterStart),
            ) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
            // Any step other than VERIFY_OLD gets the binding title.
            Text(
                text = if (state.step == ChangeMobileStep.VERIFY_OLD) "验证当前手机" else "绑定新手机号",
                modifier = Modifier.align(Alignment.Center),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This only switches the form; the move from one step to the next happens when the
            // view model changes state.step.
            when (state.step) {
                ChangeMobileStep.VERIFY_OLD -> {
                    Text(text = "当前手机号", color = Color(0xFF888888), fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(8.dp))
                    // Shown through maskMobile, so only the first three and last four characters
                    // are visible.
                    Text(
                        text = maskMobile(state.currentMobile),
                        color = Color.Black,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(text = "为保障账号安全，更换前需验证当前手机号", color = Color(0xFF999999), fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(28.dp))
                    // Sending is blocked while a request for the old number is in flight
                    // (sendingOldSms) and while oldCountdown is above zero.
                    SmsCodeRow(
                        code = state.oldSmsCode,
                        onCodeChange = onOldSmsCodeChange,
                        countdown = state.oldCountdown,
                        enabled = !state.sendingOldSms,
                        onSend = onSendOldSms,
                    )
                    // debugHint is shown in both steps only when it is non-null and non-blank;
                    // orEmpty supplies the non-null String that Text requires.
                    if (!state.debugHint.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = state.debugHint.orEmpty(), color = AccentRed, fontSize = 12.sp)
                    }
                    Spacer(modifier = Modifier.height(36.dp))
                    // While state.loading is true, the button is disabled and shows a spinner.
                    PrimaryButton(text = "去更换", loading = state.loading, onClick = onVerifyOld)
                }

                ChangeMobileStep.BIND_NEW -> {
                    Text(text = "请输入新的手机号并完成验证", color = Color(0xFF999999), fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(24.dp))
                    // KeyboardType.Phone only picks the soft keyboard; no characters are filtered
                    // here, so the view model receives the raw text.
                    UnderlineField(
                        value = state.newMobile,
                        onValueChange = onNewMobileChange,
                        hint = "请输入新手机号",
                        keyboardType = KeyboardType.Phone,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    SmsCodeRow(
                        code = state.newSmsCode,
                        onCodeChange = onNewSmsCodeChange,
                        countdown = state.newCountdown,
                        enabled = !state.sendingNewSms,
                        onSend = onSendNewSms,
                    )
                    if (!state.debugHint.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = state.debugHint.orEmpty(), color = AccentRed, fontSize = 12.sp)
                    }
                    Spacer(modifier = Modifier.height(36.dp))
                    PrimaryButton(text = "确认更换", loading = state.loading, onClick = onSubmitNew)
                }
            }
        }
    }
}

/**
 * Code input and send button on one line, with a divider below. Example: countdown 42 gives
 * isCounting true and sendEnabled false, and the label carries a "42s" suffix. At countdown 0 the
 * plain label returns, and the button enables unless enabled is false because a send is running.
 */
@Composable
private fun SmsCodeRow(
    code: String,
    onCodeChange: (String) -> Unit,
    countdown: Int,
    enabled: Boolean,
    onSend: () -> Unit,
) {
    val isCounting = countdown > 0
    val sendEnabled = enabled && !isCounting

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BasicTextField(
                value = code,
                onValueChange = onCodeChange,
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(color = Color.Black, fontSize = 16.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                cursorBrush = SolidColor(Color.Black),
                singleLine = true,
                decorationBox = { inner ->
                    if (code.isEmpty()) {
                        // The placeholder shows only while code is empty. inner() is still called
                        // afterwards, because only that call draws the typed text and cursor.
                        Text(text = "请输入验证码", color = HintGray, fontSize = 16.sp)
                    }
                    inner()
                },
            )
            TextButton(
                onClick = onSend,
                enabled = sendEnabled,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = AccentRed,
                    disabledContentColor = HintGray,
                ),
            ) {
                Text(
                    text = if (isCounting) "获取验证码 ${countdown}s" else "获取验证码",
                    fontSize = 14.sp,
                )
            }
        }
        // The divider spans the whole row, underlining both the input and the button.
        HorizontalDivider(thickness = 0.8.dp, color = LineGray)
    }
}

/**
 * Single-line input with a placeholder and a bottom divider, used for the new number.
 */
@Composable
private fun UnderlineField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    keyboardType: KeyboardType,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            textStyle = TextStyle(color = Color.Black, fontSize = 16.sp),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            cursorBrush = SolidColor(Color.Black),
            singleLine = true,
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The Box layers the hint and the input at the start edge, so the cursor sits
                    // over the hint while the field is empty.
                    if (value.isEmpty()) {
                        Text(text = hint, color = HintGray, fontSize = 16.sp)
                    }
                    inner()
                }
            },
        )
        HorizontalDivider(thickness = 0.8.dp, color = LineGray)
    }
}

/**
 * Full-width pill button. While loading, it is disabled so repeated taps cannot call onClick
 * again, and a spinner replaces the label. The disabled container colour keeps it dark instead of
 * the default disabled tint.
 */
@Composable
private fun PrimaryButton(
    text: String,
    loading: Boolean,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = !loading,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Black,
            contentColor = Color.White,
            disabledContainerColor = Color.Black.copy(alpha = 0.7f),
        ),
        shape = RoundedCornerShape(24.dp),
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(text = text, fontSize = 16.sp)
        }
    }
}

/**
 * Masks the middle of a number by keeping the first three and last four characters, so 13812345678
 * becomes 138****5678. Inputs shorter than 7 characters are not masked: a blank one returns a
 * fixed placeholder text, and any other is returned unchanged, so 12345 stays 12345.
 */
internal fun maskMobile(mobile: String): String {
    if (mobile.length < 7) return if (mobile.isBlank()) "未绑定" else mobile
    return mobile.take(3) + "****" + mobile.takeLast(4)
}
