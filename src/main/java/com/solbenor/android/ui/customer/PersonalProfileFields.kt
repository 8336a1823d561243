/*
 * Shows the editable personal details, with one read-only mobile row. Each editable callback
 * copies the form snapshot taken at construction, replaces one property and assigns the result to
 * formState.value. Edits stay consistent only while that snapshot matches formState.value, because
 * each copy starts from the captured form.
 */
package com.solbenor.android.ui.customer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.solbenor.android.i18n.t

// Personal details section of the profile editor; each edit writes a copied form back to the state.
internal class PersonalProfileFields(
  private val form: ProfileForm,
  private val formState: MutableState<ProfileForm>
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Name sets only four arguments, so keyboard type and line mode come from Field's defaults.
    Field(
      label = t("Name"),
      value = form.name,
      onValueChange = { formState.value = form.copy(name = it) },
      placeholder = t("Your name")
    )
    // The mobile number is shown read-only.
    Field(
      label = t("Mobile Number"),
      value = form.mobile,
      onValueChange = {},
      placeholder = "",
      singleLine = false,
      supportingText = t("Mobile number cannot be changed here.")
    )
    // The email keyboard changes only the on-screen layout; the text is stored as typed, with no
    // format check here.
    Field(
      label = t("Email"),
      value = form.email,
      onValueChange = { formState.value = form.copy(email = it) },
      placeholder = t("Your email"),
      keyboardType = KeyboardType.Email
    )
    Field(
      label = t("WhatsApp Number"),
      value = form.whatsapp,
      onValueChange = { formState.value = form.copy(whatsapp = it) },
      placeholder = t("WhatsApp number"),
      keyboardType = KeyboardType.Phone
    )
    Field(
      label = t("City"),
      value = form.city,
      onValueChange = { formState.value = form.copy(city = it) },
      placeholder = t("Your city")
    )
    Field(
      label = t("Address"),
      value = form.address,
      onValueChange = { formState.value = form.copy(address = it) },
      placeholder = t("Your address")
    )
    // Date of birth stays free text. The number keyboard and the dd-mm-yyyy hint guide input, but
    // nothing here parses it.
    Field(
      label = t("Date of Birth"),
      value = form.dateOfBirth,
      onValueChange = { formState.value = form.copy(dateOfBirth = it) },
      placeholder = "dd-mm-yyyy",
      keyboardType = KeyboardType.Number,
      enabled = true
    )
  }
}
