package com.solbenor.android.ui.staff

/** Default contentType for list items: every item yields null. */
private val NullContentTypeLambda: (Any?) -> Nothing? = { null }
