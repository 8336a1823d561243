package com.solbenor.android.ui.staff

/** Adapter exposing the (index -> key) shape expected by LazyListScope.items(). */
private class KeyAtIndexLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
