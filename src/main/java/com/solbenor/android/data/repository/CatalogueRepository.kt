package com.solbenor.android.data.repository

import android.content.Context
import com.solbenor.android.data.model.VehicleRow
import com.solbenor.android.data.model.flattenCatalogue
import com.solbenor.android.data.network.ApiService
import com.solbenor.android.data.network.CustomerApi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray

/**
 * Vehicle catalogue access backed by one network fetch plus a disk cache.
 */
@Singleton
class CatalogueRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    @CustomerApi private val api: ApiService,
    private val json: Json,
) {
    /**
     * Resolved on every access. The system may clear cacheDir at any time, and cachedRows copes
     * with the file being gone.
     */
    private val cacheFile: File
        get() = File(context.cacheDir, "catalogue_full.json")

    /**
     * Previously-cached rows, loaded without touching the network - call this
     * first for an instant paint if a cache exists, then [freshRows] to update.
     */
    suspend fun cachedRows(): List<VehicleRow>? = withContext(Dispatchers.IO) {
        runCatching {
            // A missing file, a parse failure and an empty catalogue all return null, so callers
            // treat each as "no cache".
            if (!cacheFile.exists()) return@runCatching null
            val brands = json.parseToJsonElement(cacheFile.readText()).jsonArray
            val rows = flattenCatalogue(brands, json)
            rows.ifEmpty { null }
        }.getOrNull()
    }

    /** Always fetches a fresh copy from the network, overwriting the cache. */
    suspend fun freshRows(): List<VehicleRow> = flattenCatalogue(freshBrands(), json)

    /** Always fetches a fresh copy of the raw (un-flattened) catalogue, overwriting the cache. */
    suspend fun freshBrands(): JsonArray = withContext(Dispatchers.IO) {
        val brands = api.getFullCatalogue()
        // A failed cache write is ignored and the fetched data is still returned. Network errors
        // from getFullCatalogue are not caught here and reach the caller.
        runCatching { cacheFile.writeText(brands.toString()) }
        brands
    }

    suspend fun modelDetail(brandSlug: String, modelSlug: String): JsonObject =
        backendCall(json) { api.getModelDetail(brandSlug, modelSlug) }.getOrThrow()

    fun clearCache() {
        // A failed delete is ignored.
        runCatching { cacheFile.delete() }
    }
}
