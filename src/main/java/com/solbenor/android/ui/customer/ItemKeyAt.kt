/*
 * Adapts a per-item key function into a key lookup by list index.
 */
package com.solbenor.android.ui.customer

class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
