/*
 * Maps role strings and lead-status strings to role-group sets, display labels and pill colours.
 * Every lookup is by exact string, so a role or status missing from a map gives null from that
 * map. FINANCE_EXECUTIVE has a label and colour but sits in no group.
 */
package com.solbenor.android.ui.staff

import androidx.compose.ui.graphics.Color

/** Role groups. */
val SALES_ROLES = setOf("SALES_ADMIN", "DEALER_MANAGER", "DEALER_EXECUTIVE")
/**
 * SALES_ADMIN is in both this set and SALES_ROLES, so a role can pass several group checks at
 * once.
 */
val ADMIN_ROLES = setOf("SALES_ADMIN", "FINANCE_ADMIN", "SUPER_ADMIN")
/**
 * SUPER_ADMIN and FINANCE_ADMIN also count here, alongside the insurance role.
 */
val INSURANCE_ROLES = setOf("SUPER_ADMIN", "FINANCE_ADMIN", "INSURANCE_EXECUTIVE")

/** Role pill label + colour. */
val ROLE_COLORS: Map<String, Color> = mapOf(
    "SALES_ADMIN" to Color(0xFFB4872E), "DEALER_MANAGER" to Color(0xFFB4872E),
    "DEALER_EXECUTIVE" to Color(0xFFB4872E), "FINANCE_ADMIN" to Color(0xFF0369A1),
    "FINANCE_EXECUTIVE" to Color(0xFF0369A1), "INSURANCE_EXECUTIVE" to Color(0xFF0F766E),
    "SUPER_ADMIN" to Color(0xFF6D28D9),
)
/**
 * Has the same seven keys as ROLE_COLORS; keep both maps in step.
 */
val ROLE_LABEL: Map<String, String> = mapOf(
    "SALES_ADMIN" to "Sales", "DEALER_MANAGER" to "Sales Manager",
    "DEALER_EXECUTIVE" to "Sales Executive", "FINANCE_ADMIN" to "Finance",
    "FINANCE_EXECUTIVE" to "Finance Executive", "INSURANCE_EXECUTIVE" to "Insurance",
    "SUPER_ADMIN" to "Admin",
)

/** Status pill colours for lead rows. */
val LEAD_STATUS_COLOR: Map<String, Color> = mapOf(
    "NEW" to Color(0xFF68758A), "CONTACTED" to Color(0xFF146BFF),
    "QUALIFIED" to Color(0xFF146BFF), "INTERESTED" to Color(0xFF146BFF),
    "TEST_DRIVE" to Color(0xFFB4872E), "QUOTATION" to Color(0xFFB4872E),
    "NEGOTIATION" to Color(0xFFB4872E), "BOOKING" to Color(0xFF0369A1),
    "DELIVERY" to Color(0xFF0F766E), "CLOSED" to Color(0xFF0F766E),
    "HOLD" to Color(0xFF98A2B3), "LOST" to Color(0xFFEF3030),
)
