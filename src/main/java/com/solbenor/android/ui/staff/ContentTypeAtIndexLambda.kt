package com.solbenor.android.ui.staff

/** Adapter exposing the (index -> contentType) shape expected by LazyListScope.items(). */
private class ContentTypeAtIndexLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
