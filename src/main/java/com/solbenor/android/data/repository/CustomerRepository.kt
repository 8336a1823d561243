/*
 * Forwards customer-portal, used-car, insurance, profile and lead requests to the injected
 * ApiService. Each call is passed to backendCall together with the shared Json instance. The class
 * holds no state beyond these two dependencies, so its methods can be called in any order. Several
 * methods first wrap plain string arguments into small JSON objects.
 */
package com.solbenor.android.data.repository

import com.solbenor.android.data.network.ApiService
import com.solbenor.android.data.network.CustomerApi
import com.solbenor.android.data.network.PushTokenBody
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Customer-portal and public-lead surface. Every [ApiService] call is wrapped
 * through [backendCall], which yields a [Result].
 */
@Singleton
class CustomerRepository @Inject constructor(
    @CustomerApi private val api: ApiService,
    private val json: Json,
) {
    // ---- Public lead capture ----
    suspend fun createLead(body: JsonObject) = backendCall(json) { api.createLead(body) }

    // ---- Portal lists (one endpoint per kind) ----
    suspend fun list(kind: PortalList) = backendCall(json) {
        // This when is the lambda's result value and has no else branch, so if PortalList is an
        // enum or sealed type, adding a constant fails to compile until it gets a branch here.
        when (kind) {
            PortalList.VEHICLES -> api.getMyVehicles()
            PortalList.CLAIMS -> api.getMyClaims()
            PortalList.DOCUMENTS -> api.getMyDocuments()
            PortalList.PAYMENTS -> api.getMyPayments()
            PortalList.POLICIES -> api.listMyInsurancePolicies()
            PortalList.INSURANCE_REQUESTS -> api.listMyInsuranceRequests()
            PortalList.MY_LISTINGS -> api.listMyUsedCarListings()
            PortalList.USED_CARS -> api.listAvailableUsedCars()
        }
    }

    // ---- Used cars ----
    suspend fun usedCar(id: String) = backendCall(json) { api.getUsedCarListing(id) }

    suspend fun submitUsedCar(body: JsonObject) =
        backendCall(json) { api.submitUsedCar(body) }

    // ---- Insurance requests ----
    suspend fun submitInsuranceRequest(body: JsonObject) =
        backendCall(json) { api.submitInsuranceRequest(body) }

    // ---- Profile self-management ----
    suspend fun profile() = backendCall(json) { api.getMyProfile() }

    suspend fun updateProfile(body: JsonObject) = backendCall(json) { api.updateMyProfile(body) }

    suspend fun setProfilePhoto(fileUrl: String) = backendCall(json) {
        // The body holds one key, so fileUrl "a.jpg" is sent as {"fileUrl":"a.jpg"}; the string is
        // not checked here.
        api.setMyProfilePhoto(buildJsonObject { put("fileUrl", fileUrl) })
    }

    suspend fun uploadDocument(documentType: String, fileUrl: String) =
        backendCall(json) {
            // Both strings go into one object unchanged, even when empty; the key names are what
            // the endpoint receives.
            api.uploadMyDocument(
                buildJsonObject {
                    put("documentType", documentType)
                    put("fileUrl", fileUrl)
                }
            )
        }

    // ---- Legal / action hub ----
    suspend fun cases(lang: String) = backendCall(json) { api.listMyCases(lang) }
    /**
     * lang is forwarded untouched for both the list and the single case, so each request picks its
     * own language.
     */
    suspend fun case(id: String, lang: String) = backendCall(json) { api.getMyCase(id, lang) }

    suspend fun lead(id: String) = backendCall(json) { api.getMyLead(id) }

    suspend fun respondToAction(id: String, text: String) = backendCall(json) {
        // The reply is sent under the key "text" for the action named by id.
        api.respondToAction(id, buildJsonObject { put("text", text) })
    }

    suspend fun uploadActionDocument(id: String, fileUrl: String) = backendCall(json) {
        // Same action id as respondToAction, but the body carries only fileUrl and no text.
        api.uploadActionDocument(id, buildJsonObject { put("fileUrl", fileUrl) })
    }

    /** Registers this device's push token for customer push delivery. */
    suspend fun setPushToken(token: String) =
        backendCall(json) { api.setCustomerPushToken(PushTokenBody(token)) }
}
