/*
 * Builds the Compose login screen, which offers account-and-password or SMS-code sign-in.
 * LoginRoute is the stateful entry point: it collects LoginUiState from LoginViewModel, passes
 * each user action to a view-model method, and handles one-off LoginEvent values by showing a
 * toast or calling onLoginSuccess. LoginScreen is stateless: it draws a radial glow behind a
 * scrollable form and picks the password or SMS field from state.mode. It hands the tabs,
 * underlined fields, countdown button, gradient button and agreement row to private helpers. The
 * route also calls SessionManager when it is disposed, so the success flag must be set before any
 * navigation happens.
 */
package cn.cynetro.tenyear.ui.login

import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.R
import cn.cynetro.tenyear.data.session.SessionManager
import cn.cynetro.tenyear.ui.theme.TenYearShopAppTheme
import kotlinx.coroutines.flow.collectLatest

/**
 * Palette shared by every composable below. BrandRed marks the selected tab, the cursor, the
 * links, the checked box and the debug hint, and it is where the login gradient starts before
 * fading to BrandRedDeep.
 */
private val BrandRed = Color(0xFFF43636)
private val BrandRedDeep = Color(0xFFD92E2E)
private val TitleBlack = Color(0xFF1A1A1A)
private val LabelGray = Color(0xFF333333)
private val HintGray = Color(0xFFBDBDBD)
private val TabInactive = Color(0xFF9E9E9E)
private val TipGray = Color(0xFFB0B0B0)
private val LineGray = Color(0xFFE8E8E8)
/** 顶部弥散红晕（左上） */
private val PeachGlow = Color(0xFFFFD6D6)

@Composable
fun LoginRoute(
    onLoginSuccess: () -> Unit,
    onBack: (() -> Unit)? = null,
    onOpenUserAgreement: () -> Unit = {},
    onOpenPrivacyAgreement: () -> Unit = {},
    viewModel: LoginViewModel = viewModel(),
) {
    // With the default minimum state, collection runs only while the lifecycle is at least
    // STARTED. Each new LoginUiState recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Built once per composition of this route from LocalContext. The onDispose block needs a
    // stable instance to call restoreSessionToken() on.
    val sessionManager = remember { SessionManager(context) }
    // Kept in remember, not in the ViewModel, so it lives only as long as this route's
    // composition. Its only reader is the onDispose check below.
    var loginSucceeded by remember { mutableStateOf(false) }

    // Runs when the route leaves composition, and also whenever onBack changes, because onBack is
    // the key. It calls restoreSessionToken() only if no LoginSuccess event was handled and a back
    // action exists. A route shown without onBack never calls it here.
    DisposableEffect(onBack) {
        // When the key changes, this block runs with the onBack captured when the effect started,
        // which is the previous value, not the new one.
        onDispose {
            if (!loginSucceeded && onBack != null) {
                sessionManager.restoreSessionToken()
            }
        }
    }

    // Keyed on Unit, so collection starts once per composition and is cancelled when the route
    // leaves. collectLatest would cancel an unfinished handler when a new event arrives, but both
    // branches here finish without suspending.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            when (event) {
                is LoginEvent.Toast -> {
                    // Shows the message for LENGTH_SHORT, using the context taken from
                    // LocalContext above.
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                }
                LoginEvent.LoginSuccess -> {
                    // Set the flag before onLoginSuccess(). That call may navigate away and
                    // dispose this route, and onDispose must already see true so it skips
                    // restoreSessionToken().
                    loginSucceeded = true
                    onLoginSuccess()
                }
            }
        }
    }

    // Method references bind to this viewModel instance. This keeps LoginScreen free of view-model
    // types, so the preview can drive it with plain lambdas.
    LoginScreen(
        state = uiState,
        onModeChange = viewModel::switchMode,
        onMobileChange = viewModel::onMobileChange,
        onSmsCodeChange = viewModel::onSmsCodeChange,
        onPasswordChange = viewModel::onPasswordChange,
        onTogglePasswordVisible = viewModel::togglePasswordVisible,
        onAgreeChange = viewModel::onAgreeChange,
        onSendSms = viewModel::sendSmsCode,
        onLoginClick = viewModel::login,
        onOpenUserAgreement = onOpenUserAgreement,
        onOpenPrivacyAgreement = onOpenPrivacyAgreement,
        onBack = onBack,
    )
}

/**
 * Holds no state of its own. Every field value comes from state and every edit goes back through a
 * callback, so typed text only appears once the caller puts it into a new state.
 */
@Composable
fun LoginScreen(
    state: LoginUiState,
    onModeChange: (LoginMode) -> Unit,
    onMobileChange: (String) -> Unit,
    onSmsCodeChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onTogglePasswordVisible: () -> Unit,
    onAgreeChange: (Boolean) -> Unit,
    onSendSms: () -> Unit,
    onLoginClick: () -> Unit,
    onOpenUserAgreement: () -> Unit = {},
    onOpenPrivacyAgreement: () -> Unit = {},
    onBack: (() -> Unit)? = null,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
    ) {
        // Drawn first inside the Box, so it sits behind the Column. The brush and the circle share
        // one center and radius, so the gradient reaches Transparent exactly at the circle's edge
        // and no hard outline shows. For example, on a 400×800 px canvas the center is (72, 48)
        // and the radius is 220 px.
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        PeachGlow.copy(alpha = 0.9f),
                        PeachGlow.copy(alpha = 0.35f),
                        Color.Transparent,
                    ),
                    center = Offset(size.width * 0.18f, size.height * 0.06f),
                    radius = size.minDimension * 0.55f,
                ),
                radius = size.minDimension * 0.55f,
                center = Offset(size.width * 0.18f, size.height * 0.06f),
            )
        }

        // Only the form is inset from the system bars. The white background and the glow still
        // extend beneath them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            // The back row is shown only when onBack is given. The same condition decides whether
            // leaving the route calls restoreSessionToken().
            if (onBack != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                ) {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.align(Alignment.CenterStart),
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                        )
                    }
                }
            }

        // weight(1f) gives this box the height left after the optional back row, and maxHeight
        // then exposes that height to the inner column.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
        // heightIn(min = maxHeight) is applied before verticalScroll. When the form fits, the
        // column is at least as tall as the viewport, so Arrangement.Center can center it. When
        // the form is taller, it scrolls instead. Both paddings come after the scroll modifier, so
        // they lie inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = maxHeight)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // offset moves the title and tabs up 50dp only when drawn, not in layout. The 28dp
            // spacer below is still measured from the unshifted position, so the visible gap to
            // the mobile field is 78dp.
            Column(
                modifier = Modifier.offset(y = (-50).dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.login_welcome),
                    color = TitleBlack,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 36.sp,
                )

                Spacer(modifier = Modifier.height(22.dp))

                LoginModeTabs(
                    mode = state.mode,
                    onModeChange = onModeChange,
                )
            }

            Spacer(modifier = Modifier.height(28.dp))

            // Shown in both modes. KeyboardType.Phone only picks the on-screen keyboard; it does
            // not filter what is typed, so any check on the number happens outside this file.
            LabeledUnderlineField(
                label = stringResource(R.string.label_mobile),
                value = state.mobile,
                onValueChange = onMobileChange,
                placeholder = stringResource(R.string.hint_mobile),
                keyboardType = KeyboardType.Phone,
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Switching mode only swaps which field is composed. smsCode and password are separate
            // state fields, so each keeps its value while the other mode is shown.
            when (state.mode) {
                LoginMode.SMS -> {
                    LabeledUnderlineField(
                        label = stringResource(R.string.label_sms_code),
                        value = state.smsCode,
                        onValueChange = onSmsCodeChange,
                        placeholder = stringResource(R.string.hint_sms_code),
                        keyboardType = KeyboardType.Number,
                        trailing = {
                            SmsCodeButton(
                                countdown = state.countdown,
                                enabled = !state.sendingSms,
                                onClick = onSendSms,
                            )
                        },
                    )
                    // The hint appears only when debugHint is non-null and not blank. The elvis
                    // below just gives Text a non-null String.
                    if (!state.debugHint.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = state.debugHint ?: "",
                            color = BrandRed,
                            fontSize = 12.sp,
                        )
                    }
                }
                LoginMode.ACCOUNT -> {
                    LabeledUnderlineField(
                        label = stringResource(R.string.label_password),
                        value = state.password,
                        onValueChange = onPasswordChange,
                        placeholder = stringResource(R.string.hint_password),
                        keyboardType = KeyboardType.Password,
                        visualTransformation = if (state.passwordVisible) {
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                        trailing = {
                            IconButton(
                                onClick = onTogglePasswordVisible,
                                modifier = Modifier.size(36.dp),
                            ) {
                                // Shows the open-eye icon while the password is readable and the
                                // crossed-out eye while it is masked.
                                Icon(
                                    imageVector = if (state.passwordVisible) {
                                        Icons.Filled.Visibility
                                    } else {
                                        Icons.Filled.VisibilityOff
                                    },
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp),
                                    tint = HintGray,
                                )
                            }
                        },
                    )
                }
            }

            Spacer(modifier = Modifier.height(62.dp))

            // The button's enabled state depends only on state.loading. agreedToTerms is not
            // checked here, so a tap reaches onLoginClick whether or not the box is ticked.
            GradientLoginButton(
                loading = state.loading,
                onClick = onLoginClick,
            )

            Spacer(modifier = Modifier.height(14.dp))

            AgreementRow(
                checked = state.agreedToTerms,
                onCheckedChange = onAgreeChange,
                onOpenUserAgreement = onOpenUserAgreement,
                onOpenPrivacyAgreement = onOpenPrivacyAgreement,
            )
        }
        }
        }
    }
}

/**
 * The account tab comes first. Bottom alignment keeps the smaller unselected 16sp label level with
 * the bottom of the selected 20sp label.
 */
@Composable
private fun LoginModeTabs(
    mode: LoginMode,
    onModeChange: (LoginMode) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(22.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        ModeTab(
            text = stringResource(R.string.login_tab_account),
            selected = mode == LoginMode.ACCOUNT,
            onClick = { onModeChange(LoginMode.ACCOUNT) },
        )
        ModeTab(
            text = stringResource(R.string.login_tab_sms),
            selected = mode == LoginMode.SMS,
            onClick = { onModeChange(LoginMode.SMS) },
        )
    }
}

@Composable
private fun ModeTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Passing indication = null removes the ripple. Tapping a tab that is already selected still
    // calls onModeChange with the same mode.
    Text(
        text = text,
        modifier = Modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onClick,
        ),
        color = if (selected) BrandRed else TabInactive,
        fontSize = if (selected) 20.sp else 16.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
}

/**
 * Stacks a label, a 40dp input row and a thin divider that acts as the underline. Only the SMS and
 * password fields pass a trailing slot, and only the password field passes a non-default
 * visualTransformation.
 */
@Composable
private fun LabeledUnderlineField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    visualTransformation: VisualTransformation =
        VisualTransformation.None,
    trailing: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = LabelGray,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text field take whatever row width the trailing content leaves.
            // In the decoration box the placeholder is drawn first and inner() after it, so the
            // cursor stays visible over the hint. The hint disappears as soon as value holds one
            // character.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(
                    color = TitleBlack,
                    fontSize = 16.sp,
                ),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                visualTransformation = visualTransformation,
                singleLine = true,
                cursorBrush = androidx.compose.ui.graphics.SolidColor(BrandRed),
                decorationBox = { inner ->
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = HintGray,
                            fontSize = 15.sp,
                        )
                    }
                    inner()
                },
            )
            // The trailing content is a sibling in the same Row, so it sits at the right end,
            // vertically centered against the 40dp height.
            trailing?.invoke()
        }
        HorizontalDivider(
            thickness = 0.8.dp,
            color = LineGray,
        )
    }
}

/**
 * Any countdown above zero counts as counting; zero or a negative value does not. The button is
 * enabled only when enabled is true and no countdown is running. For example, countdown = 45 shows
 * the label followed by " 45s" in HintGray and cannot be tapped. countdown = 0 with sendingSms
 * false shows the bare label in BrandRed.
 */
@Composable
private fun SmsCodeButton(
    countdown: Int,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val counting = countdown > 0
    TextButton(
        onClick = onClick,
        enabled = enabled && !counting,
        colors = ButtonDefaults.textButtonColors(
            contentColor = BrandRed,
            disabledContentColor = HintGray,
        ),
    ) {
        Text(
            text = if (counting) {
                "${stringResource(R.string.get_sms_code)} ${countdown}s"
            } else {
                stringResource(R.string.get_sms_code)
            },
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
private fun GradientLoginButton(
    loading: Boolean,
    onClick: () -> Unit,
) {
    // A left-to-right gradient from BrandRed to BrandRedDeep, rebuilt on each recomposition of
    // this button.
    val gradient = Brush.horizontalGradient(
        colors = listOf(BrandRed, BrandRedDeep),
    )
    // clip comes before background, so the gradient fills the 25dp-radius pill, which is exactly
    // half of the 50dp height. clickable is disabled while loading, so extra taps during a request
    // do not call onClick again.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(25.dp))
            .background(gradient)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = !loading,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the label. Because the box has a fixed 50dp height, switching
        // between them never changes the button's size.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = stringResource(R.string.login),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Draws a hand-made round checkbox next to one styled text. In that text, two annotated spans open
 * the agreements and any other part of the text toggles the box.
 */
@Composable
private fun AgreementRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyAgreement: () -> Unit,
) {
    val prefix = stringResource(R.string.login_agree_prefix)
    val userLabel = stringResource(R.string.login_user_agreement)
    val andText = stringResource(R.string.login_agree_and)
    val privacyLabel = stringResource(R.string.login_privacy_agreement)
    val suffix = stringResource(R.string.login_agree_suffix)
    // Keyed on the five resource strings, so the annotated text is rebuilt only when those strings
    // change. The colors are file constants and need no key.
    val annotated = remember(prefix, userLabel, andText, privacyLabel, suffix) {
        buildAnnotatedString {
            withStyle(SpanStyle(color = TipGray)) { append(prefix) }
            // The "user" annotation covers exactly the characters of userLabel. If prefix has 5
            // characters and userLabel has 4, it covers offsets 5 to 8, and a tap at offset 7
            // opens the user agreement.
            pushStringAnnotation(tag = "user", annotation = "user")
            withStyle(SpanStyle(color = BrandRed)) { append(userLabel) }
            pop()
            withStyle(SpanStyle(color = TipGray)) { append(andText) }
            pushStringAnnotation(tag = "privacy", annotation = "privacy")
            withStyle(SpanStyle(color = BrandRed)) { append(privacyLabel) }
            pop()
            withStyle(SpanStyle(color = TipGray)) { append(suffix) }
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        // The 2dp top padding lowers the 18dp circle to line up with the first line of 18sp-high
        // text. When checked, the circle is filled BrandRed with a white tick; when unchecked, it
        // shows only a HintGray ring. A tap flips the value with no ripple.
        Box(
            modifier = Modifier
                .padding(top = 2.dp)
                .size(18.dp)
                .clip(CircleShape)
                .border(
                    width = 1.2.dp,
                    color = if (checked) BrandRed else HintGray,
                    shape = CircleShape,
                )
                .background(
                    color = if (checked) BrandRed else Color.Transparent,
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onCheckedChange(!checked) },
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (checked) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = Color.White,
                )
            }
        }
        Spacer(modifier = Modifier.size(8.dp))
        // Passing start = end = offset returns the annotations whose range contains the tapped
        // character. The user link is checked first, then the privacy link. A tap anywhere else,
        // including the gray prefix, "and" and suffix, toggles the checkbox just like the circle
        // does.
        ClickableText(
            text = annotated,
            modifier = Modifier.weight(1f),
            style = TextStyle(fontSize = 12.sp, lineHeight = 18.sp),
            onClick = { offset ->
                val userTag = annotated.getStringAnnotations(tag = "user", start = offset, end = offset)
                    .firstOrNull()
                if (userTag != null) {
                    onOpenUserAgreement()
                    return@ClickableText
                }
                val privacyTag = annotated.getStringAnnotations(
                    tag = "privacy",
                    start = offset,
                    end = offset,
                ).firstOrNull()
                if (privacyTag != null) {
                    onOpenPrivacyAgreement()
                    return@ClickableText
                }
                onCheckedChange(!checked)
            },
        )
    }
}

/**
 * Renders the default LoginUiState with no-op callbacks and dynamicColor off. onBack keeps its
 * null default, so the back row is not shown.
 */
@Preview(showBackground = true)
@Composable
private fun LoginScreenPreview() {
    TenYearShopAppTheme(dynamicColor = false) {
        LoginScreen(
            state = LoginUiState(),
            onModeChange = {},
            onMobileChange = {},
            onSmsCodeChange = {},
            onPasswordChange = {},
            onTogglePasswordVisible = {},
            onAgreeChange = {},
            onSendSms = {},
            onLoginClick = {},
        )
    }
}
