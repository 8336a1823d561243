/*
 * Declares the app's HTTP endpoints as suspend functions that Retrofit turns into requests. Typed
 * models are decoded by the configured converter, and the rest come back as JsonObject or
 * JsonArray trees. The same interface backs both the customer and staff instances, so the token a
 * call carries depends on which qualified instance the caller injected, not on the method. A
 * non-2xx status makes a call throw Retrofit's HttpException. A nullable @Query argument left null
 * is dropped from the URL.
 */
package com.solbenor.android.data.network

import com.solbenor.android.data.model.AppVersionResponse
import com.solbenor.android.data.model.EmailOtpRequestBody
import com.solbenor.android.data.model.EmailOtpRequestResponse
import com.solbenor.android.data.model.EmailOtpVerifyBody
import com.solbenor.android.data.model.EmailOtpVerifyResponse
import com.solbenor.android.data.model.GoogleBody
import com.solbenor.android.data.model.GoogleCustomerResponse
import com.solbenor.android.data.model.GoogleLinkRequest
import com.solbenor.android.data.model.Lead
import com.solbenor.android.data.model.LinkMobileBody
import com.solbenor.android.data.model.LinkMobileResponse
import com.solbenor.android.data.model.NotificationSummary
import com.solbenor.android.data.model.OtpRequestBody
import com.solbenor.android.data.model.OtpRequestResponse
import com.solbenor.android.data.model.OtpVerifyBody
import com.solbenor.android.data.model.OtpVerifyResponse
import com.solbenor.android.data.model.StaffLoginBody
import com.solbenor.android.data.model.StaffLoginResponse
import kotlinx.serialization.json.JsonObject
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit contract; all paths are relative to the base URL configured in
 * [NetworkModule]. Responses without a dedicated model are read as raw JSON.
 */
interface ApiService {

    // --- App (public) ---
    @GET("app/version")
    suspend fun getAppVersion(@Query("flavor") flavor: String): AppVersionResponse

    // --- Generic passthrough ---
    // Callers pass the path themselves and read the plain response body.
    @GET
    suspend fun rawGet(@Url path: String, @QueryMap params: Map<String, String> = emptyMap()): ResponseBody

    @POST
    suspend fun rawPost(@Url path: String, @Body body: kotlinx.serialization.json.JsonElement): ResponseBody

    /**
     * Same contract as rawPost, sent with PUT.
     */
    @PUT
    suspend fun rawPut(@Url path: String, @Body body: kotlinx.serialization.json.JsonElement): ResponseBody

    /**
     * Same contract as rawPost, sent with PATCH.
     */
    @PATCH
    suspend fun rawPatch(@Url path: String, @Body body: kotlinx.serialization.json.JsonElement): ResponseBody

    @HTTP(method = "DELETE", hasBody = false)
    suspend fun rawDelete(@Url path: String): ResponseBody

    // --- Auth: staff ---
    @POST("users/login")
    suspend fun staffLogin(@Body body: StaffLoginBody): StaffLoginResponse

    // --- Auth: customer OTP ---
    @POST("auth/otp/request")
    suspend fun requestOtp(@Body body: OtpRequestBody): OtpRequestResponse

    /**
     * Completes the phone OTP flow; the server decides whether the code matches, and this call
     * only relays its answer.
     */
    @POST("auth/otp/verify")
    suspend fun verifyOtp(@Body body: OtpVerifyBody): OtpVerifyResponse

    // --- Auth: email OTP ---
    @POST("auth/email-otp/request")
    suspend fun requestEmailOtp(@Body body: EmailOtpRequestBody): EmailOtpRequestResponse

    /**
     * Email counterpart of verifyOtp, with its own body and response models.
     */
    @POST("auth/email-otp/verify")
    suspend fun verifyEmailOtp(@Body body: EmailOtpVerifyBody): EmailOtpVerifyResponse

    // --- Google Sign-In ---
    @POST("auth/google")
    suspend fun googleCustomer(@Body body: GoogleBody): GoogleCustomerResponse

    /**
     * Returns the same type as staffLogin, so both staff sign-in paths can share one success
     * handler.
     */
    @POST("auth/google/staff")
    suspend fun googleStaff(@Body body: GoogleBody): StaffLoginResponse

    /**
     * Typed response, unlike the approve and reject calls below.
     */
    @POST("auth/google/link-mobile")
    suspend fun googleLinkMobile(@Body body: LinkMobileBody): LinkMobileResponse

    /**
     * The converter expects a top-level JSON array here; any other shape fails decoding.
     */
    @GET("google-link/requests")
    suspend fun googleLinkRequests(): List<GoogleLinkRequest>

    /**
     * Retrofit URL-encodes id into its path segment.
     */
    @POST("google-link/requests/{id}/approve")
    suspend fun approveGoogleLink(@Path("id") id: String): JsonObject

    /**
     * Same shape as approveGoogleLink; the response is left as an untyped object.
     */
    @POST("google-link/requests/{id}/reject")
    suspend fun rejectGoogleLink(@Path("id") id: String): JsonObject

    // --- Notifications (shared) ---
    @GET("notifications")
    suspend fun listNotifications(
        @Query("userId") userId: String,
        @Query("unreadOnly") unreadOnly: Boolean? = null,
    ): List<NotificationSummary>

    /**
     * Unit return: the response body is discarded, and only the status matters.
     */
    @PUT("notifications/{id}/read")
    suspend fun markNotificationRead(@Path("id") id: String)

    /**
     * Must go through the customer instance so the customer token is attached; the staff variant
     * below takes the same body.
     */
    @PUT("portal/my/push-token")
    suspend fun setCustomerPushToken(@Body body: PushTokenBody)

    /**
     * Staff counterpart of setCustomerPushToken, under the users path.
     */
    @PUT("users/me/push-token")
    suspend fun setStaffPushToken(@Body body: PushTokenBody)

    // --- Leads (staff) ---
    @GET("leads")
    suspend fun listStaffLeads(@QueryMap params: Map<String, String>): List<Lead>

    // --- Leads (customer) ---
    @POST("leads")
    suspend fun createLead(@Body body: JsonObject): JsonObject

    /**
     * Returns the untyped lead object; callers pick the fields themselves.
     */
    @GET("leads/my/{id}")
    suspend fun getMyLead(@Path("id") id: String): JsonObject

    // --- Customer portal ---
    @GET("portal/me")
    suspend fun getMyProfile(): JsonObject

    /**
     * No multipart part is declared, so the photo payload has to fit inside the JSON object.
     */
    @POST("portal/me/photo")
    suspend fun setMyProfilePhoto(@Body body: JsonObject): JsonObject

    /**
     * PUT to the same path that getMyProfile reads.
     */
    @PUT("portal/me")
    suspend fun updateMyProfile(@Body body: JsonObject): JsonObject

    /**
     * The server must answer with a top-level array, or decoding fails.
     */
    @GET("portal/my/vehicles")
    suspend fun getMyVehicles(): kotlinx.serialization.json.JsonArray

    /**
     * Same top-level array requirement as getMyVehicles.
     */
    @GET("portal/my/payments")
    suspend fun getMyPayments(): kotlinx.serialization.json.JsonArray

    /**
     * Same top-level array requirement as getMyVehicles.
     */
    @GET("portal/my/claims")
    suspend fun getMyClaims(): kotlinx.serialization.json.JsonArray

    /**
     * Unlike the neighbouring list calls, this one returns an object, and lang is always sent.
     */
    @GET("portal/my/cases")
    suspend fun listMyCases(@Query("lang") lang: String): JsonObject

    /**
     * Takes the same lang query as listMyCases, so the detail view can match the list's language.
     */
    @GET("portal/my/cases/{id}")
    suspend fun getMyCase(
        @Path("id") id: String,
        @Query("lang") lang: String,
    ): JsonObject

    /**
     * Returns a top-level JSON array.
     */
    @GET("portal/my/insurance-policies")
    suspend fun listMyInsurancePolicies(): kotlinx.serialization.json.JsonArray

    /**
     * Reads the same path that uploadMyDocument posts to.
     */
    @GET("portal/my/kyc-documents")
    suspend fun getMyDocuments(): kotlinx.serialization.json.JsonArray

    /**
     * A JSON body rather than multipart, so the document content travels inside the object.
     */
    @POST("portal/my/kyc-documents")
    suspend fun uploadMyDocument(@Body body: JsonObject): JsonObject

    /**
     * id selects the action in the path, and the caller builds the response object freely.
     */
    @POST("portal/my/actions/{id}/respond")
    suspend fun respondToAction(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): JsonObject

    /**
     * Same path pattern as respondToAction, with an upload suffix and a JSON body.
     */
    @POST("portal/my/actions/{id}/upload")
    suspend fun uploadActionDocument(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): JsonObject

    // --- Insurance requests ---
    @POST("insurance-requests")
    suspend fun submitInsuranceRequest(@Body body: JsonObject): JsonObject

    /**
     * Lists what submitInsuranceRequest has created, returned as a raw array.
     */
    @GET("insurance-requests/my")
    suspend fun listMyInsuranceRequests(): kotlinx.serialization.json.JsonArray

    // --- Used cars (public + customer) ---
    @GET("used-cars")
    suspend fun listAvailableUsedCars(@Query("city") city: String? = null): kotlinx.serialization.json.JsonArray

    /**
     * The public path segment separates this from the customer's own listings below.
     */
    @GET("used-cars/public/{id}")
    suspend fun getUsedCarListing(@Path("id") id: String): JsonObject

    /**
     * Returns the caller's own listings as a raw array.
     */
    @GET("used-cars/my")
    suspend fun listMyUsedCarListings(): kotlinx.serialization.json.JsonArray

    /**
     * Shares its path with listAvailableUsedCars but uses POST.
     */
    @POST("used-cars")
    suspend fun submitUsedCar(@Body body: JsonObject): JsonObject

    // --- Catalogue (public) ---
    @GET("catalogue/full")
    suspend fun getFullCatalogue(): kotlinx.serialization.json.JsonArray

    /**
     * brand and model are encoded separately, so a slash inside either stays inside its segment
     * instead of adding a path level.
     */
    @GET("catalogue/model/{brand}/{model}")
    suspend fun getModelDetail(
        @Path("brand") brand: String,
        @Path("model") model: String,
    ): JsonObject
}
