package com.solbenor.android.data.network

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Qualifier for [ApiService] instances whose client carries the customer JWT. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class CustomerApi
