/*
 * Moves request id to IN_PROGRESS by passing vm.act a put to its status path.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.jsonOf

internal class StartProgressAction(
    private val vm: StaffDataViewModel,
    private val id: String,
) : Function0<Unit> {
    override fun invoke() { vm.act { it.put("insurance-requests/$id/status", jsonOf("status" to "IN_PROGRESS")) } }
}
