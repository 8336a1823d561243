package com.solbenor.android.data.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Fan-out channel for "session expired" events, emitted by [AuthInterceptor]
 * on a 401 for the affected [SessionKind].
 */
@Singleton
class SessionExpiredBus @Inject constructor() {
    /**
     * No replay, so an event emitted while nothing collects is lost. With a full single-slot
     * buffer, tryEmit drops the event.
     */
    private val _events = MutableSharedFlow<SessionKind>(extraBufferCapacity = 1)
    val events: SharedFlow<SessionKind> = _events

    fun notifyExpired(kind: SessionKind) {
        // Non-suspending because the caller runs on an OkHttp thread. The dropped-event result is
        // ignored.
        _events.tryEmit(kind)
    }
}
