/*
 * Enumerates the eight customer-portal lists as plain constants.
 */
package com.solbenor.android.data.repository

/** Customer-portal list identifier. */
enum class PortalList {
    VEHICLES, CLAIMS, DOCUMENTS, PAYMENTS, POLICIES, INSURANCE_REQUESTS,
    MY_LISTINGS, USED_CARS,
}
