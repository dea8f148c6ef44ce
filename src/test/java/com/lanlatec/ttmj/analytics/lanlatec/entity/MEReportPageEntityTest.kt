/*
 * Writes a MEReportPageEntity with a page id and a page type into a Parcel, rewinds, and reads it
 * back. Both values must survive the round trip through its Parcelable code.
 */
package com.lanlatec.ttmj.analytics.lanlatec.entity

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MEReportPageEntityTest {

    @Test
    fun pageValuesSurviveAParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(MEReportPageEntity().apply { page_id = "home"; page_type = 3 }, 0)
        // Rewinding makes the read start at the written data instead of past its end.
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<MEReportPageEntity>(javaClass.classLoader)!!
        assertEquals("home" to 3, back.page_id to back.page_type)
    }
}
