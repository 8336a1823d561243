/*
 * Runs a suspending call and returns a Result, turning HTTP and other errors into failures with a
 * readable message while letting cancellation propagate.
 */
package com.solbenor.android.data.repository

import com.solbenor.android.data.model.ApiErrorBody
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import retrofit2.HttpException

/** Wraps a call, surfacing HttpException bodies as a readable message ("message" or "error" field). */
internal suspend inline fun <T> backendCall(json: Json, crossinline block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: HttpException) {
        // Reading or decoding the body may fail; each step falls back to null, leaving the generic
        // text.
        val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
        val errorBody = raw?.let {
            runCatching { json.decodeFromString(ApiErrorBody.serializer(), it) }.getOrNull()
        }
        Result.failure(Exception(errorBody?.message ?: errorBody?.error ?: "Something went wrong."))
    } catch (e: CancellationException) {
        // Caught before Exception so cancellation is rethrown, not wrapped.
        throw e
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Something went wrong."))
    }
