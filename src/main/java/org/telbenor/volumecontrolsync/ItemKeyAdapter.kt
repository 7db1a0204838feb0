package org.telbenor.volumecontrolsync

// Maps an item index to the key computed for the item at that index.
class ItemKeyAdapter(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * The index must lie within items, else this throws; keys are non-null.
     */
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
