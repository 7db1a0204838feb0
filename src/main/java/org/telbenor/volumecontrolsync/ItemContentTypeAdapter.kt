package org.telbenor.volumecontrolsync

// Maps an item index to the content type computed for the item at that index.
class ItemContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Unlike keys, the content type may be null; out-of-range indexes throw.
     */
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
