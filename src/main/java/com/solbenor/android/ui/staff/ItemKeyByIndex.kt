package com.solbenor.android.ui.staff

/** Maps a list index to the key of the item at that index. */
fun <T> ItemKeyByIndex(key: (T) -> Any, items: List<T>): (Int) -> Any = { i -> key(items[i]) }
