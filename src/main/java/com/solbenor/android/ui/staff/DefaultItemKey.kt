/*
 * Key function that returns null for every item it is given.
 */
package com.solbenor.android.ui.staff

object DefaultItemKey : Function1<Any, Any?> {
    override fun invoke(p1: Any) = null
}
