/*
 * Checks that ItemKeyAdapter and ItemContentTypeAdapter turn an index into the key or content type
 * of that list item. It also checks that DefaultItemKey gives null and that indexes outside the
 * list throw IndexOutOfBoundsException.
 */
package org.telbenor.volumecontrolsync

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ItemAdaptersTest {
    private val items = listOf("a", "bb")

    @Test
    fun anIndexGivesTheKeyOrContentTypeOfItsItemAndOutOfRangeThrows() {
        assertEquals("bb!", ItemKeyAdapter({ "$it!" }, items)(1))
        // Index 1 is "bb", and its length 2 is the content type.
        assertEquals(2, ItemContentTypeAdapter({ (it as String).length }, items)(1))
        assertNull(DefaultItemKey(items[0]))
        assertThrows(IndexOutOfBoundsException::class.java) { ItemKeyAdapter({ "$it" }, items)(2) }
        assertThrows(IndexOutOfBoundsException::class.java) { ItemContentTypeAdapter({ it }, items)(-1) }
    }
}
