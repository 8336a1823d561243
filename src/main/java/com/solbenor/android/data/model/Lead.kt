/*
 * Serializable lead data class: id is required, and every other field, including the nested
 * customer, brand and model, defaults to null when absent.
 */
package com.solbenor.android.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Lead(
    val id: String,
    val leadCode: String? = null,
    val salesStatus: String? = null,
    val customer: LeadCustomer? = null,
    val brand: LeadBrand? = null,
    val model: LeadModel? = null,
)
