package com.solbenor.android.ui.staff

/** Content type that is null for every item. */
val NullItemContentType: (Any?) -> Nothing? = { null }
