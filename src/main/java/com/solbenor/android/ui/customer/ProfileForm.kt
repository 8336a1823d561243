/*
 * Editable profile fields, nominee details included, all held as strings that default to empty, so
 * a blank form needs no arguments.
 */
package com.solbenor.android.ui.customer

data class ProfileForm(
    val name: String = "",
    val mobile: String = "",
    val email: String = "",
    val whatsapp: String = "",
    val city: String = "",
    val address: String = "",
    val dateOfBirth: String = "",
    val instagram: String = "",
    val facebook: String = "",
    val nomineeName: String = "",
    val nomineeDob: String = "",
    val nomineeRelation: String = "",
)
