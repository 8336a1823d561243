/*
 * Shows the Instagram and Facebook fields. Each edit copies the captured form with one handle
 * replaced and assigns it to formState.value.
 */
package com.solbenor.android.ui.customer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solbenor.android.i18n.t

// Social media section of the profile editor.
internal class SocialProfileFields(
  private val form: ProfileForm,
  private val formState: MutableState<ProfileForm>
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The placeholder is not passed through t, and the typed handle is stored as is, without
    // adding or removing an @.
    Field(
      label = t("Instagram ID"),
      value = form.instagram,
      onValueChange = { formState.value = form.copy(instagram = it) },
      placeholder = "@yourhandle"
    )
    Field(
      label = t("Facebook ID"),
      value = form.facebook,
      onValueChange = { formState.value = form.copy(facebook = it) },
      placeholder = t("Your Facebook profile name"),
      enabled = true
    )
  }
}
