/*
 * Pairs a person's type string with a name that may be null.
 */
package com.solbenor.android.ui.staff

data class PersonRef(val type: String, val name: String?)
