package com.solbenor.android.data.repository

/**
 * The signed-in staff member. `role` is the raw role code.
 */
data class StaffSessionUser(val id: String, val name: String, val role: String) {
    /** Lead-queue scope filter for this role. */
    fun leadScope(): Map<String, String> = when {
        // Checked first, so an admin role is never scoped. An unmatched role also yields an empty
        // map, so the result alone can't tell the two apart.
        StaffRoles.ADMIN.contains(role) -> emptyMap()
        // Managers use the same dealerExecutiveId key as executives, set to their own id.
        role == "DEALER_EXECUTIVE" || role == "DEALER_MANAGER" ->
            mapOf("dealerExecutiveId" to id)
        role == "FINANCE_EXECUTIVE" -> mapOf("financeExecutiveId" to id)
        role == "INSURANCE_EXECUTIVE" -> mapOf("insuranceExecutiveId" to id)
        else -> emptyMap()
    }
}
