package cn.cynetro.tenyear

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.LoginRequest
import cn.cynetro.tenyear.data.session.AppPrefs
import cn.cynetro.tenyear.data.session.AuthSessionNotifier
import cn.cynetro.tenyear.data.session.SessionManager
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The back-end stand-in (stubs/backend) for this test JVM, or the one -Dtenyear.baseUrl names. */
object TestBackend {
    val baseUrl: String by lazy {
        System.getProperty("tenyear.baseUrl")?.takeIf { it.isNotBlank() }
            ?: stub.Backend.start(0).baseUrl().also { System.setProperty("tenyear.baseUrl", it) }
    }

    /** Calls one of the stand-in's test controls under /stub/ and returns its body. */
    fun control(method: String, pathAndQuery: String): String {
        val conn = URL(baseUrl + "stub/" + pathAndQuery).openConnection() as HttpURLConnection
        conn.requestMethod = method
        return conn.inputStream.bufferedReader().use { it.readText() }
    }
}

/** Runs MainActivity in Robolectric against the stand-in, as the app starts on a device. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun freshProcessState() {
        TestBackend.baseUrl
        // Process-wide objects outlive one test here, as they never do across app starts.
        AuthSessionNotifier.reset()
        TokenProvider.token = null
    }

    /** Logs in through the API and stores the session as the login page does; returns the token. */
    protected fun loginAs(mobile: String, password: String = "123456"): String {
        val data = runBlocking { RetrofitClient.api.login(LoginRequest(mobile, password)) }.data!!
        SessionManager(context).saveLogin(data.token!!, data.user)
        return data.token!!
    }

    protected fun launch(consent: Boolean = true): ActivityScenario<MainActivity> {
        AppPrefs(context).privacyConsentAccepted = consent
        return ActivityScenario.launch(MainActivity::class.java)
    }

    protected fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
        compose.waitUntil("\"$text\" on screen; shown: ${shownTexts()}", timeoutMillis) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    protected fun waitForToast(text: String, timeoutMillis: Long = 15_000) {
        try {
            // A toast is no node: idle the main looper, where network results arrive, on each try.
            compose.waitUntil(timeoutMillis) { compose.waitForIdle(); ShadowToast.showedToast(text) }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("toast \"$text\" not shown; the last was \"${ShadowToast.getTextOfLatestToast()}\"", e)
        }
    }

    private fun shownTexts() = runCatching {
        compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
    }.getOrDefault(emptyList<String>())
}
