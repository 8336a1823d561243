package com.solbenor.android.ui.staff

/** Maps a list index to the content type of the item at that index. */
fun <T> ItemContentTypeByIndex(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? = { i ->
    contentType(items[i])
}
