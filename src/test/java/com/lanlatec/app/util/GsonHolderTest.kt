/*
 * Checks that GsonHolder.parseList turns the JSON literal null into an empty list of the requested
 * type.
 */
package com.lanlatec.app.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GsonHolderTest {

    @Test
    fun aNullJsonListParsesAsEmpty() {
        assertEquals(emptyList<String>(), GsonHolder.parseList("null", String::class.java))
    }
}
