package com.solbenor.android.data.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Attaches the matching Bearer token (see [TokenManager]) to every outgoing
 * request. On a 401 response it clears that session and broadcasts a
 * session-expired event.
 */
class AuthInterceptor(
    private val kind: SessionKind,
    private val tokenManager: TokenManager,
    private val sessionExpiredBus: SessionExpiredBus,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read on every request, so a token stored or cleared later applies without rebuilding the
        // client.
        val token = tokenManager.tokenFor(kind)
        val request = if (token != null) {
            chain.request().newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .build()
        } else {
            chain.request()
        }
        val response = chain.proceed(request)
        // Only a request that carried a token can expire a session. A 401 on an anonymous call,
        // such as a failed login, leaves stored state alone and fires no event.
        if (response.code == 401 && token != null) {
            tokenManager.clearSession(kind)
            sessionExpiredBus.notifyExpired(kind)
        }
        // The 401 response is still returned, so the caller sees the failure as well.
        return response
    }
}
