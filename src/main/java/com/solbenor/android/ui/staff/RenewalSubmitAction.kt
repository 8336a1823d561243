/*
 * Checks the user's password with a POST and, only when the reply's "valid" field is the string
 * "true", sends either the complete or the renew request, then clears the dialog state on success.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.MutableState
import com.solbenor.android.data.model.str
import com.solbenor.android.data.model.jsonOf

/**
 * The password is verified first, then either the complete or the
 * renew-date action runs, depending on [type].
 */
suspend fun submitRenewal(
    vm: StaffDataViewModel,
    password: MutableState<String>, type: String,
    pending: MutableState<Triple<String, String, String>?>,
    id: String, renewingId: MutableState<String?>,
    renewDate: MutableState<String>, iso: String,
) {
    val repo = vm.repo
    val verify = repo.post(
        "users/verify-password",
        jsonOf("password" to password.value),
    )
    // The onFailure branch handles only a failed verify call, showing the error's message or a
    // fallback text.
    verify.onSuccess { body ->
        if (body.str("valid") != "true") {
            vm.toast("Wrong password — please try again.")
            // Leaves pending and password as they are so the user can retry; this returns from the
            // lambda only.
            return@onSuccess
        }
        // Any other type, such as "renew", takes the renew path.
        if (type == "complete") {
            vm.act(
                onSuccess = {
                    pending.value = null
                    password.value = ""
                },
            ) { markDateComplete(id) }
        } else {
            // Renewing also resets renewingId and renewDate, which completion leaves alone.
            vm.act(
                onSuccess = {
                    pending.value = null
                    password.value = ""
                    renewingId.value = null
                    renewDate.value = ""
                },
            ) { renewDate(id, iso) }
        }
    }.onFailure { vm.toast(it.message ?: "Something went wrong.") }
}
