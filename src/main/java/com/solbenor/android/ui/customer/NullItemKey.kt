/*
 * Function object that returns null for any item, ignoring its argument.
 */
package com.solbenor.android.ui.customer

object NullItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
