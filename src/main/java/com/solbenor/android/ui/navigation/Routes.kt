/*
 * Holds the navigation route patterns as string constants, alongside builder functions that turn
 * argument values into concrete paths. A pattern marks each argument slot with braces, such as
 * {id}, and its builder fills those slots in the same order so the resulting path matches the
 * pattern. Most builders percent-encode their values through Uri.encode, so an id containing a
 * slash or space stays inside one path segment or query value.
 */
package com.solbenor.android.ui.navigation

import android.net.Uri

/** Navigation route patterns and builders for filling in their arguments. */
object Routes {
    const val HOME = "home"
    const val FILTERS = "filters"
    const val USED_CARS = "used-cars"
    const val SELL_CAR = "sell-car"
    const val SELL_CAR_PHOTOS = "sell-car-photos"
    const val LOAN_CALCULATOR = "loan-calculator"
    const val GET_INSURANCE = "get-insurance"
    const val COMPARE = "compare"
    const val MY_ENQUIRIES = "my-enquiries"
    const val ACCOUNT = "account"
    const val EDIT_PROFILE = "edit-profile"
    const val SETTINGS = "settings"
    const val USED_CAR = "used-cars/{id}"
    const val CATEGORIES = "categories"
    const val CUSTOMER_OTP_LOGIN = "my-enquiries/login"
    const val MY_VEHICLES = "my-enquiries/vehicles"
    const val MY_INSURANCE_RENEWALS = "my-enquiries/insurance"
    const val MY_DOCUMENTS = "my-enquiries/documents"
    /**
     * CASE is filled by case() and CASE_DETAILS by caseDetails(); the extra details segment keeps
     * the two patterns apart.
     */
    const val CASE = "my-enquiries/{id}"
    const val CASE_DETAILS = "my-enquiries/details/{id}"
    const val MY_LISTINGS = "my-enquiries/used-car-listings"
    const val MY_INSURANCE_REQUESTS = "my-enquiries/insurance-requests"
    const val MY_CLAIMS = "my-enquiries/claims"
    const val MY_PAYMENTS = "my-enquiries/payments"
    const val STAFF_HOME = "staff"
    const val STAFF_LOGIN = "staff/login"

    /**
     * Example: usedCar("A 1") gives "used-cars/A%201", which fills the {id} slot of USED_CAR.
     */
    fun usedCar(id: String) = "used-cars/" + Uri.encode(id)
    /**
     * A computed getter rather than a const, so every read returns HOME's value.
     */
    val ROOT get() = HOME

    /**
     * ENQUIRY_ARGS below lists the same six placeholder names, in the same order as this pattern.
     */
    const val ENQUIRY = "enquiry?vehicleLabel={vehicleLabel}&brandId={brandId}&modelId={modelId}&variantId={variantId}&customerNotes={customerNotes}&enquiryType={enquiryType}"
    val ENQUIRY_ARGS = listOf("vehicleLabel", "brandId", "modelId", "variantId", "customerNotes", "enquiryType")

    /**
     * All six keys are always written, even when a value keeps its default, so the path has the
     * same shape as ENQUIRY. Each value is encoded, so brandId = "a&b" becomes brandId=a%26b and
     * the ampersand cannot start a new parameter.
     */
    fun enquiry(
        vehicleLabel: String = "",
        brandId: String = "",
        modelId: String = "",
        variantId: String = "",
        customerNotes: String = "",
        enquiryType: String = "",
    ) = "enquiry?vehicleLabel=" + Uri.encode(vehicleLabel) +
        "&brandId=" + Uri.encode(brandId) +
        "&modelId=" + Uri.encode(modelId) +
        "&variantId=" + Uri.encode(variantId) +
        "&customerNotes=" + Uri.encode(customerNotes) +
        "&enquiryType=" + Uri.encode(enquiryType)

    fun case(id: String) = "my-enquiries/" + Uri.encode(id)

    fun caseDetails(id: String) = "my-enquiries/details/" + Uri.encode(id)
    /**
     * Filled by car(brand, model) in that order, one encoded segment each.
     */
    const val CAR = "car/{brand}/{model}"

    fun car(brand: String, model: String) = "car/" + Uri.encode(brand) + "/" + Uri.encode(model)

    // Staff — Sales
    const val STAFF_SEARCH = "staff/search"
    const val STAFF_NOTIFICATIONS = "staff/notifications"
    const val STAFF_LEADS = "staff/leads"
    const val STAFF_LEAD_NEW = "staff/leads/new"
    const val STAFF_LEAD = "staff/lead/{id}"
    const val STAFF_LEAD_DOCS = "staff/lead-documents/{id}"
    const val STAFF_USED_CARS = "staff/used-cars"
    // Staff — Sales (CRM)
    const val STAFF_MY_TASKS = "staff/my-tasks"
    const val STAFF_FOLLOWUPS = "staff/follow-ups"
    const val STAFF_BOARD = "staff/same-day-board"
    const val STAFF_GOOGLE_LINKS = "staff/google-links"
    fun staffLead(id: String) = "staff/lead/" + Uri.encode(id)
    fun staffLeadDocs(id: String) = "staff/lead-documents/" + Uri.encode(id)

    // Staff — Insurance
    const val STAFF_INSURANCE = "staff/insurance"
    const val STAFF_RENEWALS = "staff/renewals"
    const val STAFF_POLICY_NEW = "staff/insurance/policies/new"
    /**
     * The renew query argument is written by staffPolicy as 1 or 0.
     */
    const val STAFF_POLICY = "staff/insurance/policies/{id}?renew={renew}"
    // Staff — Insurance CRM
    const val STAFF_CUSTOMERS = "staff/insurance/customers"
    const val STAFF_CUSTOMER_NEW = "staff/insurance/customers/new"
    const val STAFF_CUSTOMER = "staff/insurance/customers/{id}"
    const val STAFF_CLAIMS = "staff/insurance/claims"
    const val STAFF_CLAIM_NEW = "staff/insurance/claims/new"
    const val STAFF_CLAIM = "staff/insurance/claims/{id}"
    const val STAFF_BUSINESS_REPORT = "staff/insurance/business-report"
    const val STAFF_INS_REQUESTS = "staff/insurance-requests"
    const val STAFF_POLICIES = "staff/insurance/policies"
    /**
     * Example: staffPolicy("P/7", renew = true) gives "staff/insurance/policies/P%2F7?renew=1";
     * the encoded slash keeps the id in a single segment.
     */
    fun staffPolicy(id: String, renew: Boolean = false) =
        "staff/insurance/policies/" + Uri.encode(id) + "?renew=" + if (renew) "1" else "0"
    fun staffCustomer(id: String) = "staff/insurance/customers/" + Uri.encode(id)
    fun staffClaim(id: String) = "staff/insurance/claims/" + Uri.encode(id)
    // Staff — Admin: parameterised by the page key.
    const val STAFF_ADMIN = "staff/admin"
    /**
     * The {page} slot holds the admin page key that AdminPageScreen switches on.
     */
    const val STAFF_ADMIN_PAGE = "staff/admin/{page}"
    /**
     * Appends the page key unchanged; the keys handled by AdminPageScreen, such as "banks" or
     * "site-content", contain only characters that need no encoding.
     */
    fun staffAdmin(page: String) = "staff/admin/" + page
}
