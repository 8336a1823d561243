/*
 * Renders the contact part of a staff customer form; each input reads its value through formValue
 * and writes back into the caller's snapshot map under a fixed key such as "name" or "mobile".
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun StaffCustomerContactFields(form: SnapshotStateMap<String, String>) {
    // Name is the only required contact input here; the three phone-number inputs use the phone
    // keyboard and Email the email keyboard, while City takes default text input.
    LineField("Name", formValue(form, "name"), remember<(String) -> Unit> { { form["name"] = it } }, require = true)
    LineField("Mobile", formValue(form, "mobile"), remember<(String) -> Unit> { { form["mobile"] = it } }, keyboardType = KeyboardType.Phone)
    LineField("WhatsApp", formValue(form, "whatsapp"), remember<(String) -> Unit> { { form["whatsapp"] = it } }, keyboardType = KeyboardType.Phone)
    LineField("Alternate Mobile", formValue(form, "alternateMobile"), remember<(String) -> Unit> { { form["alternateMobile"] = it } }, keyboardType = KeyboardType.Phone)
    LineField("Email", formValue(form, "email"), remember<(String) -> Unit> { { form["email"] = it } }, keyboardType = KeyboardType.Email)
    LineField("City", formValue(form, "city"), remember<(String) -> Unit> { { form["city"] = it } })
}
