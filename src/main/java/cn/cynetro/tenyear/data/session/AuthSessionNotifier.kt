/*
 * Handles an expired login once by clearing the stored session and the in-memory token, then
 * emitting an event to listeners. init must run first for the session to be cleared, and reset
 * must run before a later expiry is handled.
 */
package cn.cynetro.tenyear.data.session

import android.content.Context
import cn.cynetro.tenyear.data.api.TokenProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** 登录态失效：清缓存 + 发出过期事件 */
object AuthSessionNotifier {
    /**
     * No replay, so only current collectors see an event; the one-slot buffer lets tryEmit succeed
     * without suspending.
     */
    private val _events = MutableSharedFlow<SessionExpiredEvent>(replay = 0, extraBufferCapacity = 1)
    val events: SharedFlow<SessionExpiredEvent> = _events.asSharedFlow()

    @Volatile
    private var sessionManager: SessionManager? = null

    fun init(context: Context) {
        sessionManager = SessionManager(context.applicationContext)
    }

    private val handling = AtomicBoolean(false)

    fun reset() {
        handling.set(false)
    }

    fun notifyExpired(message: String? = null) {
        if (!handling.compareAndSet(false, true)) return
        sessionManager?.clear()
        TokenProvider.token = null
        _events.tryEmit(SessionExpiredEvent(message = message))
    }
}
