/*
 * Draws the invite friends page from the view model's state. A cropped background image sits
 * behind a column with a top bar, a white card holding the invite code and QR area, an optional
 * retry button and a save button. State is collected with the lifecycle. One-time events are
 * collected in a LaunchedEffect and handed to handleInviteFriendsEvent with the current context.
 * User actions go back only as calls to loadInvite and saveQrImage, and the QR area and save
 * button switch their content on the loading, error and saving fields.
 */
package cn.cynetro.tenyear.ui.invite

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.R

/**
 * Brand red shared by the code text, both spinners and the save label.
 */
private val InviteRed = Color(0xFFF43636)

/** 邀请好友：邀请码、二维码和保存海报。 */
@Composable
fun InviteFriendsRoute(
    onBack: () -> Unit,
    viewModel: InviteFriendsViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state only redraws the page while
    // it is visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, so collection starts once when the route enters composition and is cancelled
    // when it leaves; recomposition does not restart it.
    LaunchedEffect(Unit) {
        viewModel.events.collect { handleInviteFriendsEvent(context, it) }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        // Drawn first, so it lies under the column and is cropped to fill the screen.
        Image(
            painter = painterResource(R.drawable.inv_bac),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().height(52.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                IconButton(onClick = onBack, content = InviteFriendsScreenSingletons.backIcon)
                Text("邀请好友", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                // The 48dp box balances the back button on the left, so SpaceBetween keeps the
                // title centred; the help icon inside takes no clicks.
                Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                    InviteFriendsScreenSingletons.helpIcon()
                }
            }
            Spacer(Modifier.height(24.dp))
            Column(
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("我的邀请码", color = Color(0xFF666666), fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                Text(state.inviteCode, color = InviteRed, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))
                // Copied to a local because state is a delegated property, which cannot be
                // smart-cast; the null check below then lets qr be used as non-null.
                val qr = state.qrBitmap
                Box(modifier = Modifier.size(220.dp), contentAlignment = Alignment.Center) {
                    // First match wins: a bitmap shows even while loading, the spinner shows only
                    // when there is no bitmap yet, and otherwise the error or a placeholder text
                    // is shown.
                    when {
                        qr != null -> Image(
                            bitmap = qr.asImageBitmap(),
                            contentDescription = "邀请二维码",
                            modifier = Modifier.fillMaxSize(),
                        )
                        state.loading -> CircularProgressIndicator(color = InviteRed)
                        else -> Text(state.errorMessage ?: "暂无二维码", color = Color(0xFF888888), fontSize = 14.sp)
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
            // Shown only for a non-blank error; it reloads the invite through the view model.
            if (!state.errorMessage.isNullOrBlank()) {
                TextButton(onClick = viewModel::loadInvite, content = InviteFriendsScreenSingletons.retryText)
            }
            // While saving, taps are ignored and the label gives way to a small spinner, so this
            // button cannot start a second save.
            Box(
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(Color.White)
                    .clickable(enabled = !state.saving) { viewModel.saveQrImage() },
                contentAlignment = Alignment.Center,
            ) {
                if (state.saving) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = InviteRed, strokeWidth = 2.dp)
                } else {
                    Text("保存海报", color = InviteRed, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
