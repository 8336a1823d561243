package com.solbenor.android.ui.staff

import androidx.compose.ui.graphics.Color

private val AMBER = Color(0xFFB4872E)

/**
 * Only VIP, HIGH_PREMIUM, LOST and DORMANT have a color here. Looking up any other category in
 * CATEGORIES returns null from the map, so callers must supply a fallback.
 */
private val CATEGORY_COLOR: Map<String, Color> = mapOf(
    "VIP" to AMBER,
    "HIGH_PREMIUM" to Color(0xFF0F766E),
    "LOST" to Color(0xFFEF3030),
    "DORMANT" to Color(0xFF98A2B3),
)

private val NOMINEE_RELATIONS = listOf(
    "Spouse", "Son", "Daughter", "Father", "Mother", "Brother", "Sister", "Other",
)

// Profile field keys paired with their display labels, used to gauge profile completeness.
private val COMPLETENESS = listOf(
    "dateOfBirth" to "Date of birth",
    "gender" to "Gender",
    "fatherHusbandName" to "Father / Husband name",
    "email" to "Email",
    "addressLine1" to "Address",
    "city" to "City",
    "state" to "State",
    "pincode" to "Pincode",
    "occupation" to "Occupation",
    "nomineeName" to "Nominee name",
    "nomineeDateOfBirth" to "Nominee date of birth",
    "nomineeRelation" to "Nominee relation",
)

/**
 * CATEGORY_COLOR keys must match these uppercase spellings exactly, because map lookup on strings
 * is case-sensitive.
 */
private val CATEGORIES = listOf(
    "NEW", "REGULAR", "VIP", "COMMERCIAL", "FLEET", "HIGH_PREMIUM",
    "HIGH_RENEWAL_PROBABILITY", "DORMANT", "LOST", "FOLLOWUP_PENDING",
)

private val STATUSES = listOf("ACTIVE", "INACTIVE", "BLOCKED", "ARCHIVED")

private val PRIORITIES = listOf("LOW", "NORMAL", "HIGH", "URGENT")

private val CUSTOMER_TYPES = listOf("INDIVIDUAL", "BUSINESS", "FLEET", "CORPORATE", "OTHER")

private val VEHICLE_TYPES = listOf("CAR", "TWO_WHEELER", "COMMERCIAL")

private val DATE_TYPES = listOf(
    "INSURANCE", "PUC", "FITNESS", "PERMIT", "NATIONAL_PERMIT", "STATE_PERMIT",
    "TAX", "RC", "LICENCE", "LOAN_END", "EMI", "CUSTOM",
)

private val DOCUMENT_TYPES = listOf("Aadhaar", "PAN", "RC", "Address Proof", "Other")

private val TABS = listOf("Overview", "Vehicles", "Dates", "Quotes", "Documents", "Photos", "Social")
