package com.solbenor.android.data.repository

/**
 * Grouped role sets for feature/screen gating rather than scattering raw
 * role-string comparisons across the UI layer.
 */
object StaffRoles {
    val SALES = listOf("SALES_ADMIN", "DEALER_MANAGER", "DEALER_EXECUTIVE")
    val ADMIN = listOf("SALES_ADMIN", "FINANCE_ADMIN", "SUPER_ADMIN")
    val INSURANCE = listOf("SUPER_ADMIN", "FINANCE_ADMIN", "INSURANCE_EXECUTIVE")
    val CAN_DELETE_LEAD = listOf("SUPER_ADMIN", "SALES_ADMIN")
    /**
     * ACT_SALES is SALES plus SUPER_ADMIN. SALES on its own leaves SUPER_ADMIN out.
     */
    val ACT_SALES = listOf("SALES_ADMIN", "DEALER_MANAGER", "DEALER_EXECUTIVE", "SUPER_ADMIN")
    val ACT_FINANCE = listOf("FINANCE_ADMIN", "FINANCE_EXECUTIVE", "SUPER_ADMIN")
    val ACT_INSURANCE = listOf("INSURANCE_EXECUTIVE", "FINANCE_ADMIN", "SUPER_ADMIN")

    /** Display label for each role. */
    val LABEL = mapOf(
        "SALES_ADMIN" to "Sales",
        "DEALER_MANAGER" to "Sales Manager",
        "DEALER_EXECUTIVE" to "Sales Executive",
        "FINANCE_ADMIN" to "Finance",
        "FINANCE_EXECUTIVE" to "Finance Executive",
        "INSURANCE_EXECUTIVE" to "Insurance",
        "SUPER_ADMIN" to "Admin",
    )
}
