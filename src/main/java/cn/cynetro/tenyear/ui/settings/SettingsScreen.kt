package cn.cynetro.tenyear.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.ui.components.UserAvatar
import cn.cynetro.tenyear.util.AppToast

private val RowText = Color(0xFF333333)
private val ValueText = Color(0xFF999999)

/** 设置页：资料（头像、昵称、手机号）、账号安全、协议、切换账号、注销与退出登录。 */
@Composable
fun SettingsRoute(
    onBack: () -> Unit,
    onChangeMobile: () -> Unit,
    onChangePassword: () -> Unit,
    onUserAgreement: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onSwitchAccount: () -> Unit,
    onDeregister: () -> Unit,
    onLoggedOut: () -> Unit,
    viewModel: SettingsViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is SettingsEvent.Toast -> AppToast.show(context, event.message)
                SettingsEvent.LoggedOut -> onLoggedOut()
            }
        }
    }
    // Back from change mobile: show the number it stored in the cached user.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refreshUser() }

    // The system's image picker; a cancelled pick returns null and changes nothing.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::uploadAvatar)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("设置", color = RowText) },
                navigationIcon = { IconButton(onClick = onBack, content = SettingsBackIcon) },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        ) {
            SettingsRow("头像", onClick = { pickAvatar.launch("image/*") }) {
                if (state.uploadingAvatar) {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.size(8.dp))
                }
                UserAvatar(state.user?.avatar, 40.dp)
            }
            SettingsRow("昵称", value = state.user?.nickname.orEmpty(), onClick = viewModel::openNicknameDialog)
            SettingsRow("手机号", value = maskMobile(state.user?.mobile.orEmpty()), onClick = onChangeMobile)
            SettingsRow("修改密码", onClick = onChangePassword)
            Spacer(Modifier.height(12.dp))
            SettingsRow("用户协议", onClick = onUserAgreement)
            SettingsRow("隐私政策", onClick = onPrivacyPolicy)
            Spacer(Modifier.height(12.dp))
            SettingsRow("切换账号", onClick = onSwitchAccount)
            SettingsRow("注销账号", onClick = onDeregister)
            Spacer(Modifier.height(32.dp))
            Button(
                onClick = viewModel::logout,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF43636), contentColor = Color.White),
            ) { Text("退出登录", fontSize = 16.sp) }
        }
    }

    if (state.showNicknameDialog) {
        AlertDialog(
            onDismissRequest = viewModel::dismissNicknameDialog,
            title = { Text("修改昵称") },
            text = {
                OutlinedTextField(
                    value = state.nicknameInput,
                    onValueChange = viewModel::onNicknameInputChange,
                    singleLine = true,
                    placeholder = { Text("请输入昵称", color = HintGray) },
                    trailingIcon = {
                        if (state.nicknameInput.isNotEmpty()) {
                            IconButton(onClick = { viewModel.onNicknameInputChange("") }, content = SettingsCloseIcon)
                        }
                    },
                )
            },
            confirmButton = {
                TextButton(onClick = viewModel::submitNickname, enabled = !state.savingNickname) { Text("保存") }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissNicknameDialog, enabled = !state.savingNickname) { Text("取消") }
            },
        )
    }
}

@Composable
private fun SettingsRow(
    title: String,
    value: String = "",
    onClick: () -> Unit,
    trailing: @Composable () -> Unit = {},
) {
    Column(Modifier.background(Color.White)) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, color = RowText, fontSize = 15.sp, modifier = Modifier.weight(1f))
            if (value.isNotEmpty()) Text(value, color = ValueText, fontSize = 14.sp)
            trailing()
            Text("  ›", color = ValueText, fontSize = 16.sp)
        }
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF0F0F0))
    }
}
