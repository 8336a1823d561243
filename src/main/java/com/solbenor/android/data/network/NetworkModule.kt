/*
 * Builds two parallel network stacks, one per SessionKind, and exposes them to Dagger under the
 * CustomerApi and StaffApi qualifiers. In each stack, an OkHttp client with its own
 * AuthInterceptor feeds a separate Retrofit ApiService. Both stacks share one Json instance and
 * base URL, so they differ only in token, qualifier and read timeout.
 */
package com.solbenor.android.data.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.solbenor.android.BuildConfig
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * As a getter, this reads the system property each time buildRetrofit runs and falls back to the
 * default when the property is unset.
 */
private val BASE_URL: String get() = System.getProperty("solbenor.baseUrl", "https://api.lender.example/")

@Module
object NetworkModule {
    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        // Extra fields in responses are skipped instead of failing decoding.
        ignoreUnknownKeys = true
        // A null or unknown enum value for a non-nullable field that has a default decodes to that
        // default.
        coerceInputValues = true
        isLenient = true
    }

    private fun buildClient(
        kind: SessionKind,
        tokenManager: TokenManager,
        bus: SessionExpiredBus,
    ): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            // Headers only - never body, which may contain credentials/PII.
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
            // Logging is added after AuthInterceptor, so it sees the Bearer header; this keeps the
            // token out of the logs.
            redactHeader("Authorization")
        }
        // Staff reads may wait up to 120 s, against 30 s for customer calls.
        return OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(kind, tokenManager, bus))
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(if (kind == SessionKind.STAFF) 120L else 30L, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    @CustomerApi
    fun provideCustomerClient(tokenManager: TokenManager, bus: SessionExpiredBus) =
        buildClient(SessionKind.CUSTOMER, tokenManager, bus)

    @Provides
    @Singleton
    @StaffApi
    fun provideStaffClient(tokenManager: TokenManager, bus: SessionExpiredBus) =
        buildClient(SessionKind.STAFF, tokenManager, bus)

    // Each service gets its own Retrofit instance so that it stays bound to its own client.
    private fun buildRetrofit(client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    @Provides
    @Singleton
    @CustomerApi
    fun provideCustomerApiService(@CustomerApi client: OkHttpClient, json: Json): ApiService =
        buildRetrofit(client, json).create(ApiService::class.java)

    // Picks the staff-qualified client, so calls through this instance carry the staff token.
    @Provides
    @Singleton
    @StaffApi
    fun provideStaffApiService(@StaffApi client: OkHttpClient, json: Json): ApiService =
        buildRetrofit(client, json).create(ApiService::class.java)
}
