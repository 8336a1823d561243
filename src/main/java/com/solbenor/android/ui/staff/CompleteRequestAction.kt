/*
 * Marks request id COMPLETED by passing vm.act a put to that request's status path.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf

internal class CompleteRequestAction(
    private val vm: StaffDataViewModel,
    private val id: String,
) : Function0<Unit> {
    override fun invoke() { vm.act { it.put("insurance-requests/$id/status", jsonOf("status" to "COMPLETED")) } }
}
