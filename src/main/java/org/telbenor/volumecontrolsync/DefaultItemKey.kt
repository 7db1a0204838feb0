package org.telbenor.volumecontrolsync

// Default per-item lambda for lazy list items: yields null for every item.
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Always returns null, so no item ever gets a key.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
