package cn.cynetro.tenyear

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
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
import java.time.Duration
import java.time.LocalDateTime
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import java.net.URL
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The back-end stand-in (stubs/backend) for this test JVM, or the one -Dtenyear.baseUrl names. */
object TestBackend {
    val baseUrl: String by lazy {
        System.getProperty("tenyear.baseUrl")?.takeIf { it.isNotBlank() }
            ?: startAfterMidnight().baseUrl().also { System.setProperty("tenyear.baseUrl", it) }
    }

    /**
     * The stand-in dates its seed data (today's group-buy event, today's orders) from the day it starts; a run begun
     * in the last minutes of a day would find them a day old. Such a run waits for the new day.
     */
    private fun startAfterMidnight(): stub.Backend {
        val now = LocalDateTime.now()
        val untilMidnight = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay())
        if (untilMidnight < Duration.ofMinutes(15)) Thread.sleep(untilMidnight.toMillis() + 1_000)
        return stub.Backend.start(0)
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
    /** Where compose effects run; by default a resumed effect runs on the thread that wakes it. */
    protected open val effectContext: CoroutineContext get() = EmptyCoroutineContext

    @get:Rule
    val compose = createEmptyComposeRule(effectContext)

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

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** Starts MainActivity, by [intent] where one is given. */
    protected fun launch(consent: Boolean = true, intent: Intent? = null): ActivityScenario<MainActivity> {
        AppPrefs(context).privacyConsentAccepted = consent
        val scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        return scenario.also { scenarios += it }
    }

    /** A test's activities end with it, so no page of an earlier test still collects the process-wide events. */
    @After
    fun closeActivities() {
        scenarios.forEach { runCatching { it.close() } }
    }

    protected fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
        compose.waitUntil("\"$text\" on screen; shown: ${shownTexts()}", timeoutMillis) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    protected fun waitForToast(text: String, timeoutMillis: Long = 15_000) {
        try {
            // A toast is no node: idle the main looper, where network results arrive, on each try.
            compose.waitUntil(timeoutMillis) {
                compose.waitForIdle()
                shadowOf(Looper.getMainLooper()).idle()
                ShadowToast.showedToast(text)
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("toast \"$text\" not shown; the last was \"${ShadowToast.getTextOfLatestToast()}\"; shown: ${shownTexts()}", e)
        }
    }

    /** Waits until every HTTP call of the app has answered and its result has reached the page. */
    protected fun waitForNetworkIdle() {
        val client = RetrofitClient::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }.get(RetrofitClient) as OkHttpClient
        compose.waitUntil(15_000) { compose.waitForIdle(); client.dispatcher.runningCallsCount() == 0 }
        compose.waitForIdle()
    }

    /** The next activity the app started (share sheet, file viewer). */
    protected fun waitForStartedActivity(): Intent {
        var intent: Intent? = null
        compose.waitUntil(15_000) {
            compose.waitForIdle()
            intent = shadowOf(context as Application).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    private fun shownTexts() = runCatching {
        compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
    }.getOrDefault(emptyList<String>())
}
