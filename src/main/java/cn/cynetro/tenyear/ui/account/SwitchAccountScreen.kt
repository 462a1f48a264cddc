/*
 * Shows the accounts stored on this device from SwitchAccountViewModel's uiState and lets the user
 * switch to one, remove one or add a new one. On entry it calls refresh and then hands each
 * view-model event to handleSwitchAccountEvent together with the success and need-login callbacks.
 * Tapping a row asks the view model to switch, and the remove icon asks it to remove. A confirm
 * dialog appears whenever state.pendingRemove is set, and both its buttons report back to the view
 * model.
 */
package cn.cynetro.tenyear.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.session.AccountStore
import cn.cynetro.tenyear.ui.components.UserAvatar

/**
 * Internal colours: BrandRed marks the current account, SubText the mobile number, and MenuText
 * the titles and nicknames.
 */
internal val BrandRed = Color(0xFFF43636)
internal val SubText = Color(0xFF999999)
internal val MenuText = Color(0xFF333333)

/** 切换账号：本机登录过的账号，点按切换，非当前账号可移除，底部添加账号。 */
@Composable
fun SwitchAccountRoute(
    onBack: () -> Unit,
    onSwitchSuccess: () -> Unit,
    onNeedLogin: () -> Unit,
    onAddAccount: () -> Unit,
    viewModel: SwitchAccountViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, so this starts once when the route enters composition and stops when it
    // leaves; refresh is called before collect, which then suspends this coroutine while it
    // receives events.
    LaunchedEffect(Unit) {
        viewModel.refresh()
        viewModel.events.collect { handleSwitchAccountEvent(context, onSwitchSuccess, onNeedLogin, it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("切换账号", color = MenuText) },
                navigationIcon = { IconButton(onClick = onBack, content = topBarBackIcon) },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Rows are keyed by accountKey of the user, falling back to the token when that key is
            // null, so every row still gets a key.
            items(state.accounts, key = { AccountStore.accountKey(it.user) ?: it.token }) { account ->
                val isCurrent = AccountStore.accountKey(account.user) == state.currentKey
                // While state.switching is true the rows ignore taps, so no second switch can be
                // started from here while one is running.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !state.switching) { viewModel.switchTo(account) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    UserAvatar(account.user.avatar, 44.dp)
                    Column(
                        Modifier
                            .weight(1f)
                            .padding(start = 12.dp),
                    ) {
                        Text(account.user.nickname.orEmpty(), color = MenuText, fontSize = 16.sp)
                        Text(account.user.mobile.orEmpty(), color = SubText, fontSize = 13.sp)
                    }
                    // The current account gets a label instead of the remove icon, so it cannot be
                    // removed from this screen.
                    if (isCurrent) {
                        Text("当前账号", color = BrandRed, fontSize = 13.sp)
                    } else {
                        // requestRemove goes to the view model; the dialog below appears once
                        // state.pendingRemove is non-null.
                        IconButton(onClick = { viewModel.requestRemove(account) }, content = removeAccountIcon)
                    }
                }
                HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF0F0F0))
            }
            // The add row is a single item after all the accounts, so it still shows when the
            // account list is empty.
            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onAddAccount)
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Add, contentDescription = null, tint = MenuText)
                    Text("添加账号", color = MenuText, fontSize = 16.sp, modifier = Modifier.padding(start = 12.dp))
                }
            }
        }
    }

    // Drawn outside the Scaffold and driven only by state.pendingRemove; tapping outside the
    // dialog and tapping the dismiss button both call dismissRemoveDialog.
    if (state.pendingRemove != null) {
        AlertDialog(
            onDismissRequest = viewModel::dismissRemoveDialog,
            text = removeAccountDialogText,
            confirmButton = { TextButton(onClick = viewModel::confirmRemove, content = confirmButtonText) },
            dismissButton = { TextButton(onClick = viewModel::dismissRemoveDialog, content = cancelButtonText) },
        )
    }
}
