/*
 * Starts the app logged out and without privacy consent, waits for the consent dialog and the
 * login page, then draws every window to a PNG and writes all semantics texts to a file.
 */
package cn.cynetro.tenyear

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start: a first launch, logged out. Writes what the first screen shows to target/app-start-N.png (one per
 * window: the page, then the privacy dialog over it) and its text to target/app-start.txt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {
    @Test
    fun firstLaunchShowsLoginWithPrivacyConsent() {
        launch(consent = false)
        waitForText("同意")
        waitForText("欢迎登录")
        val out = File("target").apply { mkdirs() }
        // Lets composition settle so the drawn bitmaps match what the text dump reads.
        compose.waitForIdle()
        // The windows are read by reflection from WindowManagerGlobal's private view list, so the
        // dialog's own window is drawn too.
        @Suppress("UNCHECKED_CAST")
        val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<View>
        windows.forEachIndexed { i, view ->
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "app-start-${i + 1}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Takes every node of the unmerged tree; nodes without Text are dropped, and a node with
        // several texts is joined with spaces.
        val texts = compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
        File(out, "app-start.txt").writeText(texts.joinToString("\n") + "\n")
    }
}
